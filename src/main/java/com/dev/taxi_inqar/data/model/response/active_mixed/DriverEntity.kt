/*
 * Driver and car details read from responses; Gson matches JSON keys to property names exactly,
 * and the rating is an integer.
 */
package com.dev.taxi_inqar.data.model.response.active_mixed

data class DriverEntity(
    val avatar: String,
    val carAutoModel: String,
    val carColor: String,
    val carNumber: String,
    val extraName: String,
    val phone: String,
    val userRating: Int
)
