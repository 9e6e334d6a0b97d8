/*
 * Describes the region nested in each city entry, which refers to a country through country_id.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Region(
    val country_id: Int,
    val crt_date: String,
    val id: Int,
    val name: String
)
