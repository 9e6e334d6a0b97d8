/*
 * Mirrors DriverEntity field for field, with the same JSON keys and types, so one payload parses
 * into either class.
 */
package com.dev.taxi_inqar.data.model.response.activecity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a missing key leaves a String property null even
 * though its type is non-null.
 */
data class TempDriverEntity(
    @Expose
    @SerializedName("avatar")
    val avatar: String,
    @Expose
    @SerializedName("extraName")
    val extraName: String,
    @Expose
    @SerializedName("phone")
    val phone: String,
    @Expose
    @SerializedName("userRating")
    val userRating: Any,
    @Expose
    @SerializedName("carAutoModel")
    val carAutoModel: String,
    @Expose
    @SerializedName("carNumber")
    val carNumber: String,
    @Expose
    @SerializedName("carColor")
    val carColor: String
)
