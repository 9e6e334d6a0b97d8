/*
 * Holds one intercity history entry with its nested Ride; every property is read-only and
 * non-nullable.
 */
package com.dev.taxi_inqar.data.model.response.intercity.history

data class IntercityHistoryItem(
    val created_at: String,
    val id: Int,
    val ride: Ride,
    val ride_id: Int,
    val status: Int,
    val updated_at: String,
    val user_id: Int
)
