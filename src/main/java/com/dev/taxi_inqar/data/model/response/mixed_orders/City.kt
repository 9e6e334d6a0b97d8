/*
 * Holds one city record, linked to its region through region_id.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
