/*
 * Gson model of an order record with two location strings, passenger, driver and record ids, a
 * status code and two timestamps.
 */
package com.dev.taxi_inqar.data.model.response.corporate_order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CorporateOrder(
    @Expose
    @SerializedName("location_from")
    val location_from: String,
    @Expose
    @SerializedName("location_to")
    val location_to: String,
    @Expose
    @SerializedName("passenger_id")
    val passenger_id: Int,
    @Expose
    @SerializedName("status")
    val status: Int,
    @Expose
    @SerializedName("driver_id")
    val driver_id: Int,
    @Expose
    @SerializedName("created_at")
    val created_at: String,
    @Expose
    @SerializedName("updated_at")
    val updated_at: String,
    @Expose
    @SerializedName("id")
    val id: Int,
)
