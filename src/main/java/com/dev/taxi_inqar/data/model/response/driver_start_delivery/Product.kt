/*
 * Describes one catalogue product inside a supply line: its category and shop ids, integer price
 * and discount, and text fields including the image as a plain string, each renamed through
 * @SerializedName only.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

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
