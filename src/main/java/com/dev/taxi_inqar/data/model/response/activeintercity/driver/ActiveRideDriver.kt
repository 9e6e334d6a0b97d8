/*
 * Holds one active intercity ride as the driver side receives it, read from JSON by Gson. Each
 * property pairs @Expose with @SerializedName, where the key always equals the property name.
 * Places, price and dates stay raw strings, while creatorInfo is parsed into CreatorInfoActive.
 */
package com.dev.taxi_inqar.data.model.response.activeintercity.driver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import unnamed.CreatorInfoActive

data class ActiveRideDriver(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("creator")
    val creator: String,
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
    val price: String,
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
    @SerializedName("address_from")
    val address_from: String,
    @Expose
    @SerializedName("address_to")
    val address_to: String,
    @Expose
    @SerializedName("creatorInfo")
    val creatorInfo: CreatorInfoActive,
)
