/*
 * Gson model of a driver's position linked to a user_id; latitude and longitude arrive as strings
 * and must be parsed before any arithmetic.
 */
package com.dev.taxi_inqar.data.model.response.locationdriver

import com.google.gson.annotations.SerializedName

data class LocationDriver(
    @SerializedName("id") val id:Int,
    @SerializedName("user_id") val user_id:Int,
    @SerializedName("latitude") val latitude:String,
    @SerializedName("longitude") val longitude:String,

)
