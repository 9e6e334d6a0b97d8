/*
 * Describes one product as Gson decodes it from JSON, mapping keys such as category_id and shop_id
 * onto camelCase properties.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.SerializedName

/**
 * Discount and image are kept exactly as received, with no validation or conversion.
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
    @SerializedName("shop_id")
    val shopId: Int
)
