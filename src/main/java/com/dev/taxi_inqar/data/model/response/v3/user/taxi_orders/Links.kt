/*
 * Wraps a single Self entry that carries a link string.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class Links(
    val self: Self
)
