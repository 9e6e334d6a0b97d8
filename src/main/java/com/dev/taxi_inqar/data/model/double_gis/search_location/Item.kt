/*
 * Describes one found place: its names, address, purpose, type and subtype, plus the Context
 * holding its distance.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_location

data class Item(
    val address_name: String,
    val full_name: String,
    val context: Context,
    val name: String,
    val purpose_name: String,
    val subtype: String,
    val type: String
)
