/*
 * Gson maps a JSON object with the keys ride_id, text and status onto this immutable value.
 */
package com.dev.taxi_inqar.data.model.response.intercity.calltodriver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CallToDriver(
        @SerializedName("ride_id")
        @Expose
        val ride_id: Int,
        @SerializedName("text")
        @Expose
        val text: String,
        @SerializedName("status")
        @Expose
        val status: Int
)
