/*
 * Pairs one Product with its quantity, forming each entry of Data's supplyProducts list.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

data class SupplyProduct(
    @SerializedName("product")
    val product: Product,
    @SerializedName("quantity")
    val quantity: Int
)
