/*
 * Carries four integer paging counters: current page, page count, items per page and total count.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Meta(
    val currentPage: Int,
    val pageCount: Int,
    val perPage: Int,
    val totalCount: Int
)
