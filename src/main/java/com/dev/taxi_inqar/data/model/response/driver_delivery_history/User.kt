/*
 * Gson model that pairs a user's fio and phone, read from JSON keys of the same names.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
