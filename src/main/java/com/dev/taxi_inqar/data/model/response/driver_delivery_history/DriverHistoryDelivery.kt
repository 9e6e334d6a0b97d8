/*
 * Top-level response wrapper: Gson reads the "data" array into Data records, while "error" stays
 * untyped as Any.
 */
package com.dev.taxi_inqar.data.model.response.driver_delivery_history

import com.google.gson.annotations.SerializedName

data class DriverHistoryDelivery(

    @SerializedName("data")
    val data: List<Data>,

    @SerializedName("error")
    val error: Any
)
