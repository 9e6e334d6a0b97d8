/*
 * Top-level response holding a list of date groups and an untyped error value.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class DeliveryHistoryGrouped(
    val data: List<Data>,
    val error: Any
)
