/*
 * Describes one product as Gson reads it, where snake_case JSON keys such as category_id and
 * shop_id map onto camelCase properties, and price and discount arrive as whole integers.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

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
