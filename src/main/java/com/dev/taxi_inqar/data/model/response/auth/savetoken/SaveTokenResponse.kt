package com.dev.taxi_inqar.data.model.response.auth.savetoken

import com.google.gson.annotations.SerializedName

/** Reply to v1/firebase/create: the stored token record. */
data class SaveTokenResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val user_id: Int,
    @SerializedName("token")
    val token: String
)
