/*
 * Shop of a delivery. Icon is Any, so Gson may give null, text or a map.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: Any,
    @SerializedName("name")
    val name: String
)
