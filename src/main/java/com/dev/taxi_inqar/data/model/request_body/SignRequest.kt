/*
 * Body pairing a phone number with a password; Gson writes both under keys of the same names.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class SignRequest(
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("password")
    val password: String = ""
)
