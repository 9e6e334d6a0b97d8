/*
 * Auth request result from Gson: a Success payload under "success" and an "error" string.
 */
package com.dev.taxi_inqar.data.model.response.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("success") val success: Success,
    @SerializedName("error") @Expose val error: String
)
