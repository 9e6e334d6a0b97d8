/*
 * One order line that pairs a nested Product with its integer quantity.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

data class SupplyProduct(
    @SerializedName("product")
    val product: Product,
    @SerializedName("quantity")
    val quantity: Int
)
