/*
 * Gson reads a driver's car, mapping the keys number, color and body_type to car_-prefixed
 * properties.
 */
package com.dev.taxi_inqar.data.model.response.getonedriver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DriverCar(
    @SerializedName("id")
    val id: Int,
    @SerializedName("number")
    val car_number: String,
    @SerializedName("color")
    val car_color: String,
    @SerializedName("body_type")
    val car_type: String,
    @Expose
    @SerializedName("baby_chair")
    val baby_chair: Boolean,
    @SerializedName("model")
    val model: Int,
    @SerializedName("autoModel")
    val autoModel: String,
)
