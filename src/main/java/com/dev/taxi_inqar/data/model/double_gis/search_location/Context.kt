/*
 * Holds one place's distance as a whole number, nested in each Item.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_location

data class Context(
    val distance: Int
)
