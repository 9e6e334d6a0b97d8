package com.dev.taxi_inqar.data.model.response.carbrands

import com.google.gson.annotations.SerializedName

/** One car make of v1/car/get-marks. */
data class CarBrands(
    @SerializedName("name")
    val name: String
)
