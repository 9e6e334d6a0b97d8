/*
 * Wraps the response: one Data payload plus an error value of any JSON shape.
 */
package com.dev.taxi_inqar.data.model.response.driver_cancel_delivery

import com.google.gson.annotations.SerializedName

data class DriverCancelDelivery(
    @SerializedName("data")
    val data: Data,
    @SerializedName("error")
    val error: Any
)
