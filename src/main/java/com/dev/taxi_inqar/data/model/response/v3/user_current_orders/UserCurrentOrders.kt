/*
 * Top-level orders response: links, paging meta and one page of Data records.
 */
package com.dev.taxi_inqar.data.model.response.v3.user_current_orders

data class UserCurrentOrders(
    val _links: Links,
    val _meta: Meta,
    val data: List<Data>
)
