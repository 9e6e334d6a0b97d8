/*
 * Holds a city record nested in the user profile's Data.
 */
package com.dev.taxi_inqar.data.model.response.v3.user

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
