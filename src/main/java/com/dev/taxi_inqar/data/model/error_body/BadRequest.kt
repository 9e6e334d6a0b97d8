/*
 * Gson reads an error body whose "data" key holds one Data object.
 */
package com.dev.taxi_inqar.data.model.error_body

import com.google.gson.annotations.SerializedName

data class BadRequest(
    @SerializedName("data")
    val data: Data
)
