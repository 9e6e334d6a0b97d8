/*
 * Holds one link target as a plain href string.
 */
package com.dev.taxi_inqar.data.model.response.v3.user_current_orders

data class Self(
    val href: String
)
