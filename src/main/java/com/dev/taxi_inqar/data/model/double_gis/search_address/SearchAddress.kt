/*
 * Data classes for a 2GIS address search reply. Result holds the Items and a total count, and each
 * Item holds its names and a lat/lon Point.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_address

import com.dev.taxi_inqar.data.model.double_gis.search_location.Meta

/** 2GIS catalogue reply to an address search. */
data class SearchAddress(
    val meta: Meta,
    val result: Result?
)

data class Result(
    val items: List<Item>,
    val total: Int
)

data class Item(
    val address_name: String?,
    val full_name: String?,
    val name: String?,
    val point: Point
)

data class Point(
    val lat: Double,
    val lon: Double
)
