/*
 * Holds the driver object nested in a CurrentRide response, with account, contact, mode, balance
 * and rating fields bound to JSON keys through @SerializedName.
 */
package com.dev.taxi_inqar.data.model.response.intercity.current_order

import com.google.gson.annotations.SerializedName

data class RideDriver(

    @SerializedName("id")
    val id: Int,

    @SerializedName("fio")
    val fio: String,

    @SerializedName("username")
    val username: String,

    @SerializedName("city_id")
    val city_id: Int,

    @SerializedName("driver_id")
    val driver_id: Int,

    @SerializedName("phone")
    val phone: String,

    @SerializedName("avatar")
    val avatar: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("auth_key")
    val auth_auth_key: String,

    @SerializedName("password_hash")
    val password_hash: String,

    @SerializedName("password_reset_token")
    val password_reset_token: String,


    @SerializedName("mode_driver")
    val mode_driver: Boolean,

    @SerializedName("sex")
    val sex: String,

    @SerializedName("type")
    val type: Int,

    @SerializedName("status")
    val status: Int,

    @SerializedName("comment")
    val comment: String,

    @SerializedName("avatarUrl")
    val avatarUrl: String,

    @SerializedName("balance")
    val balance: Int,

    @SerializedName("userRating")
    val userRating: String,

    @SerializedName("locationId")
    val locationId: Int
)
