/*
 * Holds one active passenger order as Gson parses it from a server response, with the driver's
 * location, driver and temporary driver nested as their own model types.
 */
package com.dev.taxi_inqar.data.model.response.activecity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ActivePassengerOrder(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("passenger_id")
    val passenger_id: Int,
    @Expose
    @SerializedName("driver_id")
    val driver_id: Int,
    @Expose
    @SerializedName("location_from")
    val location_from: String,
    @Expose
    @SerializedName("location_to")
    val location_to: String,
    @Expose
    @SerializedName("coordinates_from")
    val coordinates_from: String,
    @Expose
    @SerializedName("coordinates_to")
    val coordinates_to: String,
    @Expose
    @SerializedName("date_start")
    val date_start: String,
    @Expose
    @SerializedName("price")
    val price: Int,
    @Expose
    @SerializedName("driver_price")
    val driver_price: String,
    @Expose
    @SerializedName("comment")
    val comment: String,
    @Expose
    @SerializedName("distance")
    val distance: String,
    @Expose
    @SerializedName("time_arrive")
    val time_arrive: Int,
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("status")
    val status: Int,
    @Expose
    @SerializedName("created_at")
    val created_at: String,
    @Expose
    @SerializedName("updated_at")
    val updated_at: String,
    @Expose
    @SerializedName("temp_driver_id")
    val temp_driver_id: String,
    @Expose
    @SerializedName("order_scenario")
    val order_scenario: String,
    @Expose
    @SerializedName("passengerExtraName")
    val passengerUserName: String,
    @Expose
    @SerializedName("passengerFio")
    val passengerFio: String,
    @Expose
    @SerializedName("driverPhoneNumber")
    val driverPhoneNumber: String,
    @Expose
    @SerializedName("orderOptions")
    val orderOptions: Any,
    @Expose
    @SerializedName("statusName")
    val statusName: String,
    @Expose
    @SerializedName("driverLocation")
    val driverLocation: DriverLocation,
    @Expose
    @SerializedName("driverEntity")
    val driverEntity: DriverEntity,
    @Expose
    @SerializedName("tempDriverEntity")
    val tempDriverEntity: TempDriverEntity,
    @Expose
    @SerializedName("discount_price")
    val discount_price: Int
)
