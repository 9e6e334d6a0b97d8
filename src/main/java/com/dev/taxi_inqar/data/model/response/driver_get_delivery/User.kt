/*
 * Same shape as the driver_done_delivery User, with fio and phone read by Gson.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
