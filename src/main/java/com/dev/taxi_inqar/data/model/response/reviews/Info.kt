/*
 * Holds three text fields that Gson reads from the keys avatar, fio and rating. Review uses this
 * type for both the passenger and the driver.
 */
package com.dev.taxi_inqar.data.model.response.reviews

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("avatar")
    @Expose
    val avatar:String,
    @SerializedName("fio")
    @Expose
    val fio: String,
    @SerializedName("rating")
    @Expose
    val rating:String
)
