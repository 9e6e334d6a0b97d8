/*
 * Holds a driver's profile and car details parsed by Gson from JSON, with each property read from
 * the key named in its SerializedName.
 */
package com.dev.taxi_inqar.data.model.response.activecity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Because userRating is typed Any, it takes whatever JSON type arrives; for example, a JSON number
 * becomes a Double.
 */
data class DriverEntity(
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
