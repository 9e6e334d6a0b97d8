/*
 * Holds the Self link that comes with a DriversRidesList response.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist

data class Links(
    val self: Self
)
