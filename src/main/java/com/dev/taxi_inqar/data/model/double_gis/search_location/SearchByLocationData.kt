/*
 * Top-level search-by-location response, pairing Meta with the Result that holds the Items.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_location

data class SearchByLocationData(
    val meta: Meta,
    val result: Result
)
