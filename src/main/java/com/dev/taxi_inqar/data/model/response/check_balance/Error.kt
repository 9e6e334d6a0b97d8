/*
 * Pairs a field name with a text message; CheckBalanceError holds a list of these.
 */
package com.dev.taxi_inqar.data.model.response.check_balance

data class Error(
    val field: String,
    val text: String
)
