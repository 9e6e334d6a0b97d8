/*
 * Groups the list of found Items with the total count reported alongside them.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_location

data class Result(
    val items: List<Item>,
    val total: Int
)
