/*
 * Response model pairing a list of Boolean values with an error field of unrestricted type.
 */
package com.dev.taxi_inqar.data.model.response.check_balance

data class CheckBalance(
    val data: List<Boolean>,
    val error: Any
)
