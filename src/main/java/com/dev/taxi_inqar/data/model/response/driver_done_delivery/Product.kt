/*
 * Gson model of one catalogue item inside a supply entry, linked to its shop by shop_id and to its
 * category by category_id.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

/**
 * Because image is typed Any, Gson may fill it with null, text or a map.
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
    val image: Any,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("shop_id")
    val shopId: Int
)
