/*
 * Pairs a field name with its error message, each read by Gson from its matching key.
 */
package com.dev.taxi_inqar.data.model.error_body

import com.google.gson.annotations.SerializedName

data class DataX(
    @SerializedName("field")
    val field: String,
    @SerializedName("message")
    val message: String
)
