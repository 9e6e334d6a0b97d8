/*
 * Wraps a ride id together with its list of companion entries.
 */
package com.dev.taxi_inqar.data.model.response.intercity.ridecompanions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Expose takes effect only when Gson is set to exclude fields lacking it.
 */
data class RideCompanions(
    @Expose
    @SerializedName("id") val id: Int,
    @Expose
    @SerializedName("companions") val companions: List<Companion>,
)
