/*
 * One order record: endpoints as location text and coordinate strings, creation time, id and
 * whole-number price.
 */
package com.dev.taxi_inqar.data.model.response.v3.user_current_orders

data class Data(
    val coordinates_from: String,
    val coordinates_to: String,
    val created_at: String,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val price: Int
)
