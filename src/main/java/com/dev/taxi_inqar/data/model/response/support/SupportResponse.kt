/*
 * Holds one JSON object with user_id, text, type, status and id, mapped by Gson. Status and id are
 * integers, while user_id is kept as a string.
 */
package com.dev.taxi_inqar.data.model.response.support

import com.google.gson.annotations.SerializedName

data class SupportResponse(
    @SerializedName("user_id")
    val user_id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("id")
    val id: Int
)
