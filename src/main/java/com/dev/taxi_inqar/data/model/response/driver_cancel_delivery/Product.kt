/*
 * Holds one product nested inside a SupplyProduct, with JSON keys mapped through SerializedName.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

/**
 * Price, discount and the ids are Int, so Gson fails on fractional JSON numbers in them.
 */
data class Product(
    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("discount")
    val discount: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image")
    val image: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("shop_id")
    val shopId: Int
)
