/*
 * Holds one companion entry of an intercity ride, read by Gson from JSON with a nested payload
 * object.
 */
package com.dev.taxi_inqar.data.model.response.intercity.ridecompanions

import com.google.gson.annotations.SerializedName

/**
 * Fields bind by their SerializedName keys, so payLoadData reads the JSON key payloadData.
 */
data class Companion(
    @SerializedName("id") val id: Int,
    @SerializedName("ride_id") val ride_id: Int,
    @SerializedName("companion_id") val companion_id: Int,
    @SerializedName("is_driver") val is_driver: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("payloadData") val payLoadData: PayLoadData
)
