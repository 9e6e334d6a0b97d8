/*
 * Pairs one Product with an integer quantity, which Gson reads from the product and quantity keys.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

data class SupplyProduct(
    @SerializedName("product")
    val product: Product,
    @SerializedName("quantity")
    val quantity: Int
)
