/*
 * Describes one active delivery order as Gson decodes it from JSON. Each @SerializedName key maps
 * a snake_case or camelCase JSON field onto a Kotlin property, for example client_sum to
 * clientSum. The order nests its Shop, its DeliveryUser and a list of SupplyProduct entries.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any hold whatever Gson builds for the JSON value, such as a map, number, string or
 * null. Gson fills properties reflectively, so a missing key can leave a non-null property null at
 * runtime.
 */
data class Data(
    @SerializedName("address")
    val address: String,
    @SerializedName("client_sum")
    val clientSum: Int,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("delivery_price")
    val deliveryPrice: Int,
    @SerializedName("driver_id")
    val driverId: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("manager_id")
    val managerId: Any,
    @SerializedName("pay_type")
    val payType: Int,
    @SerializedName("price")
    val price: Int,
    @SerializedName("total_price")
    val total_price: Int,
    @SerializedName("shop")
    val shop: Shop,
    @SerializedName("user")
    val user: DeliveryUser,
    @SerializedName("status")
    val status: Int,
    @SerializedName("supplyProducts")
    val supplyProducts: List<SupplyProduct>,
    @SerializedName("transaction_id")
    val transactionId: Any,
    @SerializedName("transaction_status")
    val transactionStatus: Any,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("ready_time")
    @Expose
    val ready_time: String,
    @SerializedName("productBankName")
    @Expose
    val bankName: String
)
