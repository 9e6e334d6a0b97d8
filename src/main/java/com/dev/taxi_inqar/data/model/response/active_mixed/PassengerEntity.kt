/*
 * Holds four values that also appear on Passenger, as a smaller data class.
 */
package com.dev.taxi_inqar.data.model.response.active_mixed

data class PassengerEntity(
    val avatar: String,
    val extraName: String,
    val phone: String,
    val userRating: Double
)
