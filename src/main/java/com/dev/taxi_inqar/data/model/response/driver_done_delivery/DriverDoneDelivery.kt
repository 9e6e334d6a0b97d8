/*
 * Top-level response envelope: the delivery record under data, plus an untyped error value.
 */
package com.dev.taxi_inqar.data.model.response.driver_done_delivery

import com.google.gson.annotations.SerializedName

data class DriverDoneDelivery(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("error")
    val error: Any
)
