/*
 * Describes the shop nested under an order's shop key. Every field is a nullable string with an
 * empty default.
 */
package com.dev.taxi_inqar.data.model.response.delivery_orders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeliveryShop(
    @Expose
    @SerializedName("address")
    val address: String? = "",
    @Expose
    @SerializedName("icon")
    val icon: String? = "",
    @Expose
    @SerializedName("name")
    val name: String? = "",
    @Expose
    @SerializedName("phone")
    val phone: String? = ""
)
