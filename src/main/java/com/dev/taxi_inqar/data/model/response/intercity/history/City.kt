/*
 * Immutable record for one city, linked to its region by numeric id.
 */
package com.dev.taxi_inqar.data.model.response.intercity.history

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
