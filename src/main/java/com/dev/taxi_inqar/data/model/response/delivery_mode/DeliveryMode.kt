/*
 * Gson response pairing a list of DeliveryData entries with a list of DeliveryError entries, read
 * from the data and error keys.
 */
package com.dev.taxi_inqar.data.model.response.delivery_mode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeliveryMode(
    @Expose
    @SerializedName("data")
    val `data`: List<DeliveryData>,
    @Expose
    @SerializedName("error")
    val error: List<DeliveryError>
)
