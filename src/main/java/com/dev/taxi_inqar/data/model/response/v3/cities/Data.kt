/*
 * Describes one city entry, which carries its region both as region_id and as a nested Region.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Data(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val maps_region_id: Any,
    val name: String,
    val region: Region,
    val region_id: Int
)
