/*
 * Driver model from Gson: the nested "car" object is parsed into Car alongside car_id, and balance
 * stays a string.
 */
package com.dev.taxi_inqar.data.model.response.auth

import com.google.gson.annotations.SerializedName

data class Driver(
    @SerializedName("id") val id: Int,
    @SerializedName("car_id") val car_id: Int,
    @SerializedName("criminal_record") val criminal_record: Boolean,
    @SerializedName("experience") val experience: Int,
    @SerializedName("balance") val balance: String,
    @SerializedName("car") val car: Car
)
