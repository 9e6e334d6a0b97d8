/*
 * Details of one order as Gson reads them: the id, status and prices as integers, plus a Shop, a
 * Statuses object and a SupplyProduct list. SerializedName binds each field to its JSON key, which
 * may be snake_case or camelCase.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("address")
    val address: String,
    @SerializedName("client_delivery_price")
    val clientDeliveryPrice: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("shop")
    val shop: Shop,
    @SerializedName("status")
    val status: Int,
    @SerializedName("statuses")
    val statuses: Statuses,
    @SerializedName("supplyProducts")
    val supplyProducts: List<SupplyProduct>,
    @SerializedName("total_price")
    val totalPrice: Int
)
