/*
 * Top-level response built by Gson: a Data payload plus an error field of any JSON type.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

data class DriverGetDelivery(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("error")
    val error: Any
)
