/*
 * Holds the user nested under an order's user key: fio and phone.
 */
package com.dev.taxi_inqar.data.model.response.delivery_orders

import com.google.gson.annotations.SerializedName

data class DeliveryUser(
    @SerializedName("fio")
    val fio: String? = "",
    @SerializedName("phone")
    val phone: String? = ""
)
