/*
 * Models an error response: untyped data plus a list of Error entries.
 */
package com.dev.taxi_inqar.data.model.response.errorbody

data class ErrorBody(
    val `data`: Any,
    val error: List<Error>
)
