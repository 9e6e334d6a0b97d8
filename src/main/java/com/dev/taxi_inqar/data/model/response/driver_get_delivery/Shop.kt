/*
 * Holds a shop's name, address and icon string, each read by Gson from the matching JSON key.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("name")
    val name: String
)
