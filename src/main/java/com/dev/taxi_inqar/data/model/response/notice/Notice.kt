/*
 * Carries one notice parsed from JSON by Gson, keyed per SerializedName.
 */
package com.dev.taxi_inqar.data.model.response.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The Any-typed id and status take whatever JSON type arrives, and Gson reads a bare number there
 * as a Double.
 */
data class Notice (
    @SerializedName("id")
    @Expose
    val id: Any,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("text")
    @Expose
    val text: String,
    @SerializedName("status")
    @Expose
    val status: Any,
    @SerializedName("imageUrl")
    @Expose
    val imageUrl: String
)
