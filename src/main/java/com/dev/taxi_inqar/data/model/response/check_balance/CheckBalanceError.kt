/*
 * Response model with an untyped data field and a list of field-and-text Error entries.
 */
package com.dev.taxi_inqar.data.model.response.check_balance

data class CheckBalanceError(
    val `data`: Any,
    val error: List<Error>
)
