/*
 * Immutable pairing of one product with its price and quantity.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class SupplyProduct(
    val price: Int,
    val product: Product,
    val quantity: Int
)
