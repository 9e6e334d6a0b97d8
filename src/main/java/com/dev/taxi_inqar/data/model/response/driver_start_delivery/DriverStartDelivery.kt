/*
 * Top-level response wrapper: the delivery under data, and an untyped error value.
 */
package com.dev.taxi_inqar.data.model.response.driver_start_delivery

import com.google.gson.annotations.SerializedName

data class DriverStartDelivery(
    @SerializedName("data")
    val data: Data,
    @SerializedName("error")
    val error: Any
)
