/*
 * Gson-mapped response for an intercity order, holding the creator, the route, the start date, a
 * comment and the creator's details; id, price and status are strings here.
 */
package com.dev.taxi_inqar.data.model.response.intercity.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateOrderIntercity(
    @SerializedName("creator") @Expose val creator: String,
    @SerializedName("creator_id") @Expose val creator_id: Int,
    @SerializedName("location_from") @Expose val location_from: String,
    @SerializedName("location_to") @Expose val location_to: String,
    @SerializedName("date_start") @Expose val date_start: String,
    @SerializedName("comment") @Expose val comment: String,
    @SerializedName("price") @Expose val price: String,
    @SerializedName("status") @Expose val status: String,
    @SerializedName("id") @Expose val id: String,
    @SerializedName("creatorInfo") @Expose val creatorInfo: CreatorInfo
)
