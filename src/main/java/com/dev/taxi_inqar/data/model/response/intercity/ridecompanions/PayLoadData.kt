/*
 * Carries the payload nested in each companion entry: destination, price, and profile and contact
 * details.
 */
package com.dev.taxi_inqar.data.model.response.intercity.ridecompanions

import com.google.gson.annotations.SerializedName

/**
 * Gson fills rating, typed Any, with a Double for a JSON number or a String for JSON text.
 */
data class PayLoadData(
    @SerializedName("ride_id_of_passenger") val ride_id_of_passenger: Int,
    @SerializedName("address_to") val address_to: String,
    @SerializedName("price") val price: String,
    @SerializedName("username") val username: String,
    @SerializedName("avatar") val avatar: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("rating") val rating: Any,
    @SerializedName("extraName") val extraName: String
)
