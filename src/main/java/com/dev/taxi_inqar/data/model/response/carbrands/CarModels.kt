package com.dev.taxi_inqar.data.model.response.carbrands

import com.google.gson.annotations.SerializedName

/** One car model of v1/car-model: its id, make and model name. */
data class CarModels(
    @SerializedName("id")
    val id: Int,
    @SerializedName("make")
    val make: String,
    @SerializedName("model")
    val model: String
)
