/*
 * Wraps the forgot-password Data that Gson reads from the reply's "data" key.
 */
package com.dev.taxi_inqar.data.model.response.v3.forgot_pass

import com.google.gson.annotations.SerializedName

data class ForgotPassResponse(
    @SerializedName("data")
    val data: Data
)
