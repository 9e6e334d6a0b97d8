/*
 * Holds the user record that Gson reads from a successful auth response. Each property is filled
 * from the JSON key in its SerializedName annotation, and the nested city and driver objects are
 * parsed by the same rules.
 */
package com.dev.taxi_inqar.data.model.response.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key, not the property name, decides the match, so extraName fills username and auth_key
 * fills auth_auth_key. Because userRating is typed Any, Gson picks its runtime type from the JSON
 * value, such as a Double for a number. Expose marks only the last four properties. It changes
 * nothing unless the Gson instance excludes fields without it, in which case only those four are
 * read or written.
 */
data class Success(
    @SerializedName("id") val id: Int,
    @SerializedName("fio") val fio: String,
    @SerializedName("extraName") val username: String,
    @SerializedName("city_id") val city_id: Int,
    @SerializedName("driver_id") val driver_id: Int,
    @SerializedName("phone") val phone: String,
    @SerializedName("avatar") val avatar: String,
    @SerializedName("email") val email: String,
    @SerializedName("auth_key") val auth_auth_key: String,
    @SerializedName("password_hash") val password_hash: String,
    @SerializedName("password_reset_token") val password_reset_token: String,
    @SerializedName("mode_driver") val mode_driver: Boolean,
    @SerializedName("sex") val sex: String,
    @SerializedName("created_at") val created_at: Int,
    @SerializedName("updated_at") val updated_at: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("city") val city: City,
    @SerializedName("token") val token: String,
    @SerializedName("driver") val driver: Driver,
    @SerializedName("avatarUrl") val avatarUrl: String,
    @SerializedName("userRating") val userRating: Any,
    @SerializedName("available") val available: Boolean,
    @SerializedName("available_food") val available_food: Boolean,
    @Expose @SerializedName("locationId") val locationId: Int,
    @Expose @SerializedName("balance") val balance: Int,
    @Expose @SerializedName("corp") val corp: Boolean,
    @Expose @SerializedName("courierStatus") val courierStatus: Boolean,
)
