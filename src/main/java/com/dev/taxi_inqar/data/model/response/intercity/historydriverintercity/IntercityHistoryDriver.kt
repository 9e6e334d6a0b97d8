/*
 * Gson-mapped record of one intercity trip from a driver's history. It holds the route, price,
 * status, start date, timestamps and the creator's details as parsed from the server JSON.
 */
package com.dev.taxi_inqar.data.model.response.intercity.historydriverintercity

import com.dev.taxi_inqar.data.model.response.intercity.current_order.CreatorInfo
import com.google.gson.annotations.SerializedName

data class IntercityHistoryDriver(
    @SerializedName("id") val id: Int,
    @SerializedName("creator") val creator: Int,
    @SerializedName("creator_id") val creator_id: Int,
    @SerializedName("location_from") val location_from: String,
    @SerializedName("location_to") val location_to: String,
    @SerializedName("price") val price: Int,
    @SerializedName("comment") val comment: String,
    @SerializedName("status") val status: Int,
    @SerializedName("date_start") val date_start: String,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("creatorInfo") val creatorInfo: CreatorInfo,
    @SerializedName("rideIdOfDriver") val rideIdFromDriver: String
)
