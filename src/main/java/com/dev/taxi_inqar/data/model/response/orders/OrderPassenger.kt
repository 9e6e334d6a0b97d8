/*
 * Describes the passenger nested inside an order response; Gson fills each field from the JSON key
 * named in its annotation.
 */
package com.dev.taxi_inqar.data.model.response.orders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * userRating is typed Any, so Gson keeps whatever JSON type arrives, and by default a JSON number
 * comes back as a Double.
 */
data class OrderPassenger(
    @SerializedName("phone")
    @Expose
    val phone: String,

    @SerializedName("avatar")
    @Expose
    val avatarUrl: String,

    @SerializedName("extraName")
    @Expose
    val extraName: String,

    @SerializedName("userRating")
    @Expose
    val userRating: Any
)
