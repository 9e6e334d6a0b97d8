/*
 * Gson model of a car, mapping six JSON keys onto non-null Kotlin properties.
 */
package com.dev.taxi_inqar.data.model.response.updatedriver.updatecar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateCar(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("color")
    val color: String,
    @Expose
    @SerializedName("body_type")
    val body_type: String,
    @Expose
    @SerializedName("model")
    val model: String,
    @Expose
    @SerializedName("number")
    val number: String,
    @Expose
    @SerializedName("baby_chair")
    val baby_chair: Boolean
)
