/*
 * Groups the supplies under one date string, together with an integer delivery_sum for that group.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class Data(
    val date: String,
    val delivery_sum: Int,
    val supplies: List<Supply>
)
