/*
 * Paging figures for the orders response: current page, page count, page size and total items.
 */
package com.dev.taxi_inqar.data.model.response.v3.user_current_orders

data class Meta(
    val currentPage: Int,
    val pageCount: Int,
    val perPage: Int,
    val totalCount: Int
)
