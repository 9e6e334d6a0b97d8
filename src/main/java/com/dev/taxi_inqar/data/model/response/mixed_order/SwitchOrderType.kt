/*
 * Wraps a list of Data flags; error is typed Any, so Gson fills it with whatever JSON shape
 * arrives.
 */
package com.dev.taxi_inqar.data.model.response.mixed_order

data class SwitchOrderType(
    val data: List<Data>,
    val error: Any
)
