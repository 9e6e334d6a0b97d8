/*
 * Gson model of one delivery order. SerializedName maps the server's snake_case keys to camelCase
 * properties, and shop, user and supplyProducts are filled as nested objects.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any take whatever JSON Gson finds there, such as a String, a Double, a map or null,
 * so callers must check the runtime type before use. The supplyProducts key is camelCase, unlike
 * the others.
 */
data class Data(
    @SerializedName("address")
    val address: String,
    @SerializedName("client_sum")
    val clientSum: Any,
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
    @SerializedName("shop")
    val shop: Shop,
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
    @SerializedName("user")
    val user: User
)
