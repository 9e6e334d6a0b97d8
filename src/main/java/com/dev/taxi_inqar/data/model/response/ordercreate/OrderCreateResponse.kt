/*
 * Gson model of a created order as returned in JSON, holding its passenger and driver ids, route,
 * price, status and a nested list of Option entries.
 */
package com.dev.taxi_inqar.data.model.response.ordercreate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The price field is a String while discount_price is an Int, so comparing them needs a
 * conversion, and a JSON number sent for price still parses because Gson reads primitives into
 * String fields as text.
 */
data class OrderCreateResponse(
    @SerializedName("passenger_id")
    @Expose
    val passenger_id: Int,
    @SerializedName("driver_id")
    @Expose
    val driver_id: Int,
    @SerializedName("location_from")
    @Expose
    val location_from: String,
    @SerializedName("location_to")
    @Expose
    val location_to: String,
    @SerializedName("price")
    @Expose
    val price: String,
    @SerializedName("status")
    @Expose
    val status: String,
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("passengerUserName")
    @Expose
    val passengerUserName: String,
    @SerializedName("passengerFio")
    @Expose
    val passengerFio: String,
    @SerializedName("orderOptions")
    @Expose
    val orderOptions: List<Option>,
    @SerializedName("statusName")
    @Expose
    val statusName: String,
    @SerializedName("discount_price")
    @Expose
    val discount_price: Int
)
