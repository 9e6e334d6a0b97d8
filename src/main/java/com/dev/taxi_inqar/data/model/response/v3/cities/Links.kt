/*
 * Wraps the response's link block, which holds only the Self entry.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Links(
    val self: Self
)
