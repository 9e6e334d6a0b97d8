/*
 * Holds the user's fio and phone strings from the delivery response.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
