/*
 * Carries an intercity trip's route, price, start date, time and comment as plain strings; Gson
 * writes each under its SerializedName key.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class CreateIntercityRequest(
    @SerializedName("location_from")
    val location_from: String = "",
    @SerializedName("location_to")
    val location_to: String = "",
    @SerializedName("price")
    val price: String = "",
    @SerializedName("date_start")
    val date_start: String = "",
    @SerializedName("comment")
    val comment: String = "",
    @SerializedName("time")
    val time: String = "",
)
