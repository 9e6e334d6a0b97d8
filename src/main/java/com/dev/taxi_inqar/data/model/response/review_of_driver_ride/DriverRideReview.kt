/*
 * Holds the single id field that Gson reads from the JSON key id.
 */
package com.dev.taxi_inqar.data.model.response.review_of_driver_ride

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DriverRideReview(
    @SerializedName(value = "id")
    @Expose
    val id:Int
)
