/*
 * Holds the shop's address, icon and name as read from the delivery JSON.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("name")
    val name: String
)
