/*
 * One page of intercity ride history: links, paging Meta and the list of rides.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class UserHistoryIntecity(
    val _links: Links,
    val _meta: Meta,
    val data: List<Data>
)
