/*
 * Holds one active intercity ride as the passenger sees it, including the creator's details.
 */
package com.dev.taxi_inqar.data.model.response.activeintercity.passenger

/**
 * There are no annotations, so JSON keys must match the property names, and rideDriver and
 * rideIdOfDriver need a runtime type check.
 */
data class ActivePassengerRideItem(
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
    val rideDriver: Any,
    val rideIdOfDriver: Any,
    val status: Int,
    val updated_at: String
)
