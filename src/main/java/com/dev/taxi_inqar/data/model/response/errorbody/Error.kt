/*
 * Holds one error message text, read from an error response body.
 */
package com.dev.taxi_inqar.data.model.response.errorbody

data class Error(
    val text: String
)
