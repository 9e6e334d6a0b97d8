/*
 * Holds a single href string.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class Self(
    val href: String
)
