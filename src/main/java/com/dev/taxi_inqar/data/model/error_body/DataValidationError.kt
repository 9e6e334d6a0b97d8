/*
 * Gson reads a validation error body whose "data" key holds a list of DataX.
 */
package com.dev.taxi_inqar.data.model.error_body

import com.google.gson.annotations.SerializedName

data class DataValidationError(
    @SerializedName("data")
    val data: List<DataX>
)
