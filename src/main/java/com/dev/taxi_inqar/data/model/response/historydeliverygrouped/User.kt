/*
 * Immutable holder of two non-null strings, fio and phone.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class User(
    val fio: String,
    val phone: String
)
