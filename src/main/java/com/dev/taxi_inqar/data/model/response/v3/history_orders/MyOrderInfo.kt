/*
 * Wraps the order Data that Gson reads from the reply's "data" key.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

import com.google.gson.annotations.SerializedName

data class MyOrderInfo(
    @SerializedName("data")
    val data: Data
)
