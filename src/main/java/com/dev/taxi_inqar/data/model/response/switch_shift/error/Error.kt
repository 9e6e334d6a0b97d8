/*
 * One entry in ErrorShift's error list, holding two non-null strings.
 */
package com.dev.taxi_inqar.data.model.response.switch_shift.error

data class Error(
    val field: String,
    val text: String
)
