/*
 * Holds one error's file, line and message, each read by Gson from its same-named key, with line
 * kept as text.
 */
package com.dev.taxi_inqar.data.model.error_body

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("file")
    val file: String,
    @SerializedName("line")
    val line: String,
    @SerializedName("message")
    val message: String
)
