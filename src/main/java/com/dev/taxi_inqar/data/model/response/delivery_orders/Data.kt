/*
 * Holds one delivery order as Gson reads it from JSON. Each property maps to the key in its
 * @SerializedName, which mixes snake_case keys with camelCase ones such as supplyProducts,
 * transactionStatus and productBankName. The shop and user objects and the supplyProducts list
 * become DeliveryShop, DeliveryUser and SupplyProduct objects.
 */
package com.dev.taxi_inqar.data.model.response.delivery_orders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever JSON value arrives, so callers must check the runtime type:
 * Gson yields a String, a Double for any number, or a map for an object. The empty-string and
 * Int.MAX_VALUE defaults apply only when Kotlin code calls this constructor without that argument.
 */
data class Data(
    @Expose
    @SerializedName("address")
    val address: String? = "",
    @Expose
    @SerializedName("comment")
    val comment: String? = "",
    @Expose
    @SerializedName("created_at")
    val createdAt: String? = "",
    @Expose
    @SerializedName("delivery_price")
    val deliveryPrice: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("driver_id")
    val driverId: Any = "",
    @Expose
    @SerializedName("id")
    val id: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("manager_id")
    val managerId: Any = "",
    @Expose
    @SerializedName("price")
    val price: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("shop_id")
    val shopId: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("status")
    val status: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("supplyProducts")
    val supplyProducts: List<SupplyProduct>,
    @Expose
    @SerializedName("shop")
    val deliveryShop: DeliveryShop,
    @Expose
    @SerializedName("user")
    val deliveryUser: DeliveryUser,
    @Expose
    @SerializedName("transaction_id")
    val transactionId: Any = "",
    @Expose
    @SerializedName("client_sum")
    val client_sum: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("pay_type")
    val pay_type: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("transactionStatus")
    val transactionStatus: Any = "",
    @Expose
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @Expose
    @SerializedName("user_id")
    val userId: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("total_price")
    val total_price: Int = Int.MAX_VALUE,
    @Expose
    @SerializedName("ready_time")
    val ready_time: String? = "",
    @Expose
    @SerializedName("productBankName")
    val bankName: String? = ""
)
