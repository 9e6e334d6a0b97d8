/*
 * Holds one product nested inside a SupplyProduct, mapped by Gson from snake_case JSON keys such
 * as category_id and shop_id.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

/**
 * This price is the product's own field, held apart from SupplyProduct.price. image is typed Any,
 * so its JSON shape is not fixed here.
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
