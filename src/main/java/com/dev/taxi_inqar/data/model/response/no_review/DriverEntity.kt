/*
 * Immutable holder for a driver's avatar, phone, car model, colour and number, and rating.
 */
package com.dev.taxi_inqar.data.model.response.no_review

data class DriverEntity(
    val avatar: String,
    val carAutoModel: String,
    val carColor: String,
    val carNumber: String,
    val extraName: String,
    val phone: String,
    val userRating: Double
)
