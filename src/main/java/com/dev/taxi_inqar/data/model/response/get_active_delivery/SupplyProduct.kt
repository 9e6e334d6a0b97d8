/*
 * One supplied line of an active-delivery response: a nested Product with an integer quantity and
 * price.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.SerializedName

data class SupplyProduct(
    @SerializedName("product")
    val product: Product,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("price")
    val price: Int
)
