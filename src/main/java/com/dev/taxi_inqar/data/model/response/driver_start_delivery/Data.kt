/*
 * Models the data object of the start-delivery response: order amounts, integer status and
 * pay-type codes, timestamps kept as raw strings, the nested Shop and User, and the list of
 * SupplyProduct lines.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @Expose
    @SerializedName("address")
    val address: String,
    @Expose
    @SerializedName("client_sum")
    val clientSum: Int,
    @Expose
    @SerializedName("comment")
    val comment: String,
    @Expose
    @SerializedName("created_at")
    val createdAt: String,
    @Expose
    @SerializedName("delivery_price")
    val deliveryPrice: Int,
    @Expose
    @SerializedName("driver_id")
    val driverId: Int,
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("manager_id")
    val managerId: Any,
    @Expose
    @SerializedName("pay_type")
    val payType: Int,
    @Expose
    @SerializedName("price")
    val price: Int,
    @Expose
    @SerializedName("shop")
    val shop: Shop,
    @Expose
    @SerializedName("status")
    val status: Int,
    @Expose
    @SerializedName("supplyProducts")
    val supplyProducts: List<SupplyProduct>,
    @Expose
    @SerializedName("transaction_id")
    val transactionId: Any,
    @Expose
    @SerializedName("transaction_status")
    val transactionStatus: Any,
    @Expose
    @SerializedName("updated_at")
    val updatedAt: String,
    @Expose
    @SerializedName("user")
    val user: User
)
