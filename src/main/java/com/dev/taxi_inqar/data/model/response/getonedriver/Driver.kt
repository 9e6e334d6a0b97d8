/*
 * Gson reads one driver's profile into Driver, nesting DriverUser, DriverCar and a list of
 * DriverDocs built from the JSON key driverDocuments.
 */
package com.dev.taxi_inqar.data.model.response.getonedriver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * driverRating is typed Any, so Gson picks the type from the JSON: numbers arrive as Double and
 * objects as maps.
 */
data class Driver(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("age")
    val age: String,
    @Expose
    @SerializedName("criminal_record")
    val criminal_record: Boolean,
    @Expose
    @SerializedName("user")
    val user: DriverUser,
    @Expose
    @SerializedName("experience")
    val experience: Int,
    @Expose
    @SerializedName("driverRating")
    val driverRating: Any,
    @Expose
    @SerializedName("car")
    val car: DriverCar,
    @Expose
    @SerializedName("driverDocuments")
    val driverDocList: List<DriverDocs>,
    @Expose
    @SerializedName("quantityReview")
    val quantityReview: Int,
    @Expose
    @SerializedName("quantityComments")
    val quantityComments: Int,
)
