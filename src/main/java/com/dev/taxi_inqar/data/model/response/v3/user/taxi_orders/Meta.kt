/*
 * Holds four paging counters: current page, page count, page size and total count.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class Meta(
    val currentPage: Int,
    val pageCount: Int,
    val perPage: Int,
    val totalCount: Int
)
