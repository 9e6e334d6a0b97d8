/*
 * Holds one driver entry from a response, linking a user id to a driver's id, driver_fio, phone
 * and avatar.
 */
package com.dev.taxi_inqar.data.model.response.mydrivers

import com.google.gson.annotations.SerializedName

data class MyDriver(
   @SerializedName("id")
    val id: Int,

    @SerializedName("user_id")
    val user_id: Int,

    @SerializedName("driver_id")
    val driver_id: Int,

    @SerializedName("driver_fio")
    val driver_fio: String,

    @SerializedName("driver_phone")
    val driver_phone: String,

    @SerializedName("driver_avatar")
    val driver_avatar: String
)
