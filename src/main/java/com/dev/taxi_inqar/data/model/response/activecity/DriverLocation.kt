/*
 * Carries one driver's position as Gson parses it from JSON, with the coordinates kept as strings.
 */
package com.dev.taxi_inqar.data.model.response.activecity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Callers must parse latitude and longitude into numbers before doing arithmetic on them.
 */
data class DriverLocation(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("user_id")
    val user_id: Int,
    @Expose
    @SerializedName("latitude")
    val latitude: String,
    @Expose
    @SerializedName("longitude")
    val longitude: String
)
