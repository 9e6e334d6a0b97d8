/*
 * Paging counters for a history page, all held as plain Int values.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class Meta(
    val currentPage: Int,
    val pageCount: Int,
    val perPage: Int,
    val totalCount: Int
)
