/*
 * Gson fills this shop record of an active-delivery response from the JSON keys named in each
 * annotation.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
)
