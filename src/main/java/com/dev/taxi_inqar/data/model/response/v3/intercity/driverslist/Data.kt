/*
 * Describes one entry, with its origin, destination, start date, price text, comment and creator.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist

data class Data(
    val comment: String,
    val creatorInfo: CreatorInfo,
    val date_start: String,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val price: String
)
