/*
 * Shop shown with the delivery, with its name, address and icon all read as strings.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("name")
    val name: String
)
