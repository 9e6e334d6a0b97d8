/*
 * Holds a delivery's user fio and phone, mapped from JSON by Gson.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.SerializedName

data class DeliveryUser(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
