/*
 * Gson model of a driver reply, each property bound to its JSON key by SerializedName, with the
 * nested car parsed as UpdateDriverCar. Expose only has an effect when Gson is set to skip fields
 * without it.
 */
package com.dev.taxi_inqar.data.model.response.updatedriver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateDriverResponse(
    @Expose
    @SerializedName("id")
    val id: Int,

    @Expose
    @SerializedName("age")
    val age: String,

    @Expose
    @SerializedName("car_id")
    val car_id: Int,

    @Expose
    @SerializedName("criminal_record")
    val criminal_record: Int,

    @Expose
    @SerializedName("experience")
    val experience: String,

    @Expose
    @SerializedName("balance")
    val balance: Int,

    @Expose
    @SerializedName("driverRating")
    val driverRating: String,

    @Expose
    @SerializedName("car")
    val car: UpdateDriverCar
)
