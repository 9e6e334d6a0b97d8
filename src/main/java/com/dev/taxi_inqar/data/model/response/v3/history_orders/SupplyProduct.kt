/*
 * Describes one product line read from JSON: image, product name, and whole-number price and
 * quantity.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

import com.google.gson.annotations.SerializedName

/**
 * Every JSON key matches its property name here.
 */
data class SupplyProduct(
    @SerializedName("image")
    val image: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("productName")
    val productName: String,
    @SerializedName("quantity")
    val quantity: Int
)
