/*
 * Holds one order as the server returns it. Gson maps each JSON key named in @SerializedName onto
 * a field and builds the nested passengerEntity as an OrderPassenger. All fields are read-only, so
 * a changed order means a new object.
 */
package com.dev.taxi_inqar.data.model.response.orders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrdersResponse(
    @SerializedName("id")
    @Expose
    val id: Int,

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

    @SerializedName("coordinates_from")
    @Expose
    val coordinates_from: String,

    @SerializedName("coordinates_to")
    @Expose
    val coordinates_to: String,

    @SerializedName("driverPhoneNumber")
    @Expose
    val driverPhoneNumber: String,

    @SerializedName("price")
    @Expose
    val price: Int,

    @SerializedName("comment")
    @Expose
    val comment: String,

    @SerializedName("status")
    @Expose
    val status: Int,

    @SerializedName("created_at")
    @Expose
    val created_at: String,

    @SerializedName("updated_at")
    @Expose
    val updated_at: String,

    @SerializedName("statusName")
    @Expose
    val statusName: String,

    @SerializedName("passengerEntity")
    @Expose
    val passengerEntity: OrderPassenger,

    @SerializedName("orderType")
    @Expose
    val orderType: String,

    @SerializedName("error")
    @Expose
    val error: String,

    @SerializedName("discount_price")
    @Expose
    val discount_price: Int? = 0,
)
