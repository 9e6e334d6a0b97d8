/*
 * Single-field body: Gson writes the token string under the key token.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class SaveTokenRequest (
    @SerializedName("token")
    val token: String = ""
)
