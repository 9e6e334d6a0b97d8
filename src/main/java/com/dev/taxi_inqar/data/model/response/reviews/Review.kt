/*
 * Maps one review entry from JSON. It holds a comment and an Int rating for each side, a creation
 * time, and an Info record for both the passenger and the driver.
 */
package com.dev.taxi_inqar.data.model.response.reviews

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * created_at stays the raw JSON string, and nothing here parses it as a date.
 */
data class Review(
    @SerializedName(value = "comment_for_driver")
    @Expose
    val comment_for_driver:String,
    @SerializedName(value = "comment_for_passenger")
    @Expose
    val comment_for_passenger:String,
    @SerializedName(value = "rating_for_passenger")
    @Expose
    val rating_for_passenger:Int,
    @SerializedName(value = "rating_for_driver")
    @Expose
    val rating_for_driver:Int,
    @SerializedName(value = "created_at")
    @Expose
    val created_at:String,
    @SerializedName(value = "infoAboutPassenger")
    @Expose
    val infoAboutPassenger: Info,
    @SerializedName(value = "infoAboutDriver")
    @Expose
    val infoAboutDriver: Info,
)
