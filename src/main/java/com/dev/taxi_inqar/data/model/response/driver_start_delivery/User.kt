/*
 * Holds a user's fio and phone, which Gson maps from the keys named in SerializedName.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
