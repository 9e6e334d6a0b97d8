/*
 * Shop summary nested in each Data record. icon is typed Any, so Gson accepts any JSON value for
 * it.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

data class Shop(

    @SerializedName("address")
    val address: String,

    @SerializedName("icon")
    val icon: Any,

    @SerializedName("name")
    val name: String
)
