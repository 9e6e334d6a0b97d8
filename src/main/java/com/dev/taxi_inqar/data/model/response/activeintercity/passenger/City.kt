/*
 * Immutable holder for a city's id, name, region, creation date and maps text.
 */
package com.dev.taxi_inqar.data.model.response.activeintercity.passenger

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
