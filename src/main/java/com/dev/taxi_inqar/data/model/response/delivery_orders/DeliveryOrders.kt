/*
 * Wraps a response body: a data list of orders and an untyped error value.
 */
package com.dev.taxi_inqar.data.model.response.delivery_orders

import com.google.gson.annotations.SerializedName

data class DeliveryOrders(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("error")
    val error: Any
)
