/*
 * Shop nested in order Data; Gson fills all four string fields from the same-named JSON keys.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

import com.google.gson.annotations.SerializedName

data class Shop(
    @SerializedName("address")
    val address: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String
)
