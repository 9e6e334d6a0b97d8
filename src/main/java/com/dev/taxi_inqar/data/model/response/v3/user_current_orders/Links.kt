/*
 * Wraps the orders response's links, which hold only a Self entry.
 */
package com.dev.taxi_inqar.data.model.response.v3.user_current_orders

data class Links(
    val self: Self
)
