/*
 * Immutable data class holding a city's id, name, region_id, maps and crt_date values.
 */
package com.dev.taxi_inqar.data.model.response.v3.signin

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
