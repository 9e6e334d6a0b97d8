/*
 * Groups a response's link block, paging metadata and list of city entries.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Cities(
    val _links: Links,
    val _meta: Meta,
    val data: List<Data>
)
