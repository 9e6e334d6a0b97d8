/*
 * Holds one order record with from/to locations, from/to coordinates, price and nested driver info
 * and reviews. Coordinates stay as unparsed strings, and price is a whole Int.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class Data(
    val comment: String,
    val coordinates_from: String,
    val coordinates_to: String,
    val created_at: String,
    val driverInfo: DriverInfo,
    val driverReview: DriverReview,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val orderType: String,
    val passengerReview: PassengerReview,
    val price: Int
)
