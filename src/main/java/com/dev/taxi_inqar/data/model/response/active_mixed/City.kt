/*
 * City record read from responses; with no SerializedName, Gson matches JSON keys to these
 * property names exactly.
 */
package com.dev.taxi_inqar.data.model.response.active_mixed

data class City(
    val crt_date: String,
    val id: Int,
    val maps: String,
    val name: String,
    val region_id: Int
)
