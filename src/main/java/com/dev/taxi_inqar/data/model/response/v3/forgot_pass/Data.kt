/*
 * Payload of the forgot-password reply; Gson maps the hyphenated JSON key "check-link" onto
 * checkLink.
 */
package com.dev.taxi_inqar.data.model.response.v3.forgot_pass

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("check-link")
    val checkLink: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String
)
