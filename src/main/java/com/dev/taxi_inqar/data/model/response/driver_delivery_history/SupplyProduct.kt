/*
 * Pairs a Product with the quantity and price carried in one supplyProducts entry of a Data
 * record.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

data class SupplyProduct(

    @SerializedName("product")
    val product: Product,

    @SerializedName("quantity")
    val quantity: Int,

    @SerializedName("price")
    val price: Int
)
