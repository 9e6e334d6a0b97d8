/*
 * Holds an event name and a position read from JSON by Gson; latitude and longitude stay strings,
 * so callers must parse them before doing any math.
 */
package com.dev.taxi_inqar.data.model.response.socket_json

import com.google.gson.annotations.SerializedName

data class SocketLocation(
    @SerializedName("event")
    val event: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String
)
