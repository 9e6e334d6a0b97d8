/*
 * Pairs an untyped data value with a list of Error entries.
 */
package com.dev.taxi_inqar.data.model.response.switch_shift.error

data class ErrorShift(
    val `data`: Any,
    val error: List<Error>
)
