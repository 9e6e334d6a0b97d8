package com.dev.taxi_inqar.data.model.response.switch_shift

/**
 * Plain value class for a city: id is an Int, while region_id and crt_date are strings.
 */
data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: String
)
