/*
 * Holds one page of Data entries with its Meta paging counts and Links.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist

data class DriversRidesList(
    val _links: Links,
    val _meta: Meta,
    val data: List<Data>
)
