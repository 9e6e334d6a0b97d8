/*
 * Top-level active-delivery response: a list of Data orders plus an untyped error value.
 */
package com.dev.taxi_inqar.data.model.response.get_active_delivery

import com.google.gson.annotations.SerializedName

data class GetActiveDelivery(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("error")
    val error: Any
)
