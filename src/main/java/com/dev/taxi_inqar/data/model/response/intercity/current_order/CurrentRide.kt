/*
 * Maps the JSON of a current intercity ride onto a data class through Gson key names, nesting the
 * ride's creator as CreatorInfo and its driver as RideDriver. Every property carries @Expose, so
 * it is still read when Gson is set to skip fields lacking that annotation.
 */
package com.dev.taxi_inqar.data.model.response.intercity.current_order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The property rideIdFromDriver is filled from the JSON key rideIdOfDriver, not from its own name.
 */
data class CurrentRide(

    @Expose
    @SerializedName("id")
    val id: Int,

    @Expose
    @SerializedName("creator")
    val creator: Int,

    @Expose
    @SerializedName("creator_id")
    val creator_id: Int,

    @Expose
    @SerializedName("location_from")
    val location_from: String,

    @Expose
    @SerializedName("location_to")
    val location_to: String,

    @Expose
    @SerializedName("price")
    val price: Int,

    @Expose
    @SerializedName("comment")
    val comment: String,

    @Expose
    @SerializedName("status")
    val status: Int,

    @Expose
    @SerializedName("date_start")
    val date_start: String,

    @Expose
    @SerializedName("created_at")
    val created_at: String,

    @Expose
    @SerializedName("updated_at")
    val updated_at: String,

    @Expose
    @SerializedName("creatorInfo")
    val creatorInfo: CreatorInfo,

    @Expose
    @SerializedName("rideIdOfDriver")
    val rideIdFromDriver: Int,

    @Expose
    @SerializedName("rideDriver")
    val rideDriver: RideDriver
)
