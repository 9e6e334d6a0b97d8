/*
 * Gson turns one JSON object into this flat, immutable value and reads the nested city object as a
 * CityRide. Each key is set by @SerializedName, so a Kotlin property name can differ from its key
 * in the payload.
 */
package com.dev.taxi_inqar.data.model.response.intercity.current_order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreatorInfo(
        @SerializedName("id")
        @Expose
        val id: Int,
        @SerializedName("fio")
        @Expose
        val fio: String,
        @SerializedName("username")
        @Expose
        val username: String,
        @SerializedName("city_id")
        @Expose
        val city_id: Int,
        @SerializedName("driver_id")
        @Expose
        val driver_id: Int,
        @SerializedName("phone")
        @Expose
        val phone: String,
        @SerializedName("avatar")
        @Expose
        val avatar: String,
        @SerializedName("email")
        @Expose
        val email: String,
        @SerializedName("auth_key")
        @Expose
        val auth_auth_key: String,
        @SerializedName("password_hash")
        @Expose
        val password_hash: String,
        @SerializedName("password_reset_token")
        @Expose
        val password_reset_token: String,
        @SerializedName("mode_driver")
        @Expose
        val mode_driver: Boolean,
        @SerializedName("sex")
        @Expose
        val sex: String,
        @SerializedName("date_start")
        @Expose
        val date_start: String,
        @SerializedName("created_at")
        @Expose
        val created_at: String,
        @SerializedName("updated_at")
        @Expose
        val updated_at: String,
        @SerializedName("type")
        @Expose
        val type: Int,
        @SerializedName("status")
        @Expose
        val status: Int,
        @SerializedName("comment")
        @Expose
        val comment: String,
        @SerializedName("city")
        @Expose
        val city: CityRide,
        @SerializedName("token")
        @Expose
        val token: String,
        @SerializedName("avatarUrl")
        @Expose
        val avatarUrl: String,
        @SerializedName("balance")
        @Expose
        val balance: Int,
        @SerializedName("userRating")
        @Expose
        val userRating: String,
        @SerializedName("locationId")
        @Expose
        val locationId: Int
) {
}
