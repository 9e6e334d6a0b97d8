/*
 * Describes the city nested in registration data, with crt_date, maps and region_id kept as
 * strings.
 */
package com.dev.taxi_inqar.data.model.response.v3.registration_send_data

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: String
)
