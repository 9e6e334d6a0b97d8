/*
 * Describes one delivery record from a driver's delivery history as Gson deserializes it. Each
 * property is filled from the JSON key named in its SerializedName annotation. The nested shop,
 * user and supplyProducts values map into their own classes.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

/**
 * Property names need not match the JSON keys: bankName reads "productBankName". Fields typed Any
 * take whatever Gson builds for that value, such as null, a String, a Double for a number, or a
 * map for an object.
 */
data class Data(

    @SerializedName("address")
    val address: String,

    @SerializedName("client_sum")
    val clientSum: String,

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

    @SerializedName("shop_manager_id")
    val shopManagerId: Any,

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
    val user: User,

    @SerializedName("productBankName")
    val bankName: String
)
