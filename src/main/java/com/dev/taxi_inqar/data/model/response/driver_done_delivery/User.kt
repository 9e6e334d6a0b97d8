/*
 * Gson maps the JSON keys fio and phone onto this person record.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("fio")
    val fio: String,
    @SerializedName("phone")
    val phone: String
)
