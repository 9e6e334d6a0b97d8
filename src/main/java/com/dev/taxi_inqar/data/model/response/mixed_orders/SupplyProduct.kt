/*
 * Pairs a Product with how many units of it are included.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

data class SupplyProduct(
    val product: Product,
    val quantity: Int,
)
