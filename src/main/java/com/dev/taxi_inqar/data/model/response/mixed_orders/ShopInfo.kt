/*
 * Holds a shop's display and contact details, with every field defaulting to empty.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

data class ShopInfo(
    val address: String = "",
    val icon: String = "",
    val name: String = "",
    val phone: String = ""
)
