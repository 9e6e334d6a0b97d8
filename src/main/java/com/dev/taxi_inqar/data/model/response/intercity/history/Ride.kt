/*
 * Describes the ride inside each intercity history entry, keeping dates, locations and price as
 * plain strings.
 */
package com.dev.taxi_inqar.data.model.response.intercity.history

/**
 * As a data class, equality and hashCode compare all fifteen properties, including rideIdOfDriver,
 * typed Any.
 */
data class Ride(
    val address_from: String,
    val address_to: String,
    val comment: String,
    val created_at: String,
    val creator: String,
    val creatorInfo: CreatorInfo,
    val creator_id: Int,
    val date_start: String,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val price: String,
    val rideIdOfDriver: Any,
    val status: Int,
    val updated_at: String
)
