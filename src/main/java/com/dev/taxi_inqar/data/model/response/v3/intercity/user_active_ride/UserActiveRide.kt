/*
 * Wraps a single ride Data object, not a list, under data.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride

data class UserActiveRide(
    val data: Data
)
