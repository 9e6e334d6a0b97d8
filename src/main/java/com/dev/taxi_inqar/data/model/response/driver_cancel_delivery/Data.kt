/*
 * Holds one delivery record parsed by Gson from JSON, with each property read from the key named
 * in its SerializedName. Nested objects fill Shop, User and a list of SupplyProduct.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever Gson builds for an untyped value: null, a String, a Double
 * for any number, or a map. A key missing from the JSON leaves null even in a property declared
 * non-null.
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
    val driverId: Any,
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
