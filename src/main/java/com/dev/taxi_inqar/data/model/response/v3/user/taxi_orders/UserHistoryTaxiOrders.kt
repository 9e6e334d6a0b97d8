/*
 * Groups the links, the paging counters and a list of Data entries into one value.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class UserHistoryTaxiOrders(
    val _links: Links,
    val _meta: Meta,
    val data: List<Data>
)
