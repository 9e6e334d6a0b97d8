/*
 * Single-field body: Gson writes the phone number under the key phone.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class ForgotPassRequest(
    @SerializedName("phone")
    val phone: String = ""
)
