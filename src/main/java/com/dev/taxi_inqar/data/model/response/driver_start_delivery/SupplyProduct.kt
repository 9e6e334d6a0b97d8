/*
 * One order line, pairing a nested Product with its integer quantity.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

import com.google.gson.annotations.SerializedName

data class SupplyProduct(
    @SerializedName("product")
    val product: Product,
    @SerializedName("quantity")
    val quantity: Int
)
