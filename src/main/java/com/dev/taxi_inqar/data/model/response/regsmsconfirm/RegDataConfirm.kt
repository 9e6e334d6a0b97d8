/*
 * Holds one user record from a JSON reply. Gson fills each property from the key named in its
 * @SerializedName, and parses the nested "city" object into RegDataCity. SmsConfirmResponse
 * carries a list of these records.
 */
package com.dev.taxi_inqar.data.model.response.regsmsconfirm

import com.google.gson.annotations.SerializedName

/**
 * Property names need not match the JSON keys: auth_auth_key reads "auth_key". userRating is typed
 * Any, so Gson stores whatever JSON value arrives; a number such as 4.5 becomes a Double. balance,
 * number_of_locks and available are held as text rather than numbers.
 */
data class RegDataConfirm(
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
    @SerializedName("balance")
    val balance: String,
    @SerializedName("number_of_locks")
    val number_of_locks: String,
    @SerializedName("available")
    val available: String,
    @SerializedName("app_version")
    val app_version: String,
    @SerializedName("android_version")
    val android_version: String,
    @SerializedName("city")
    val city: RegDataCity,
    @SerializedName("token")
    val token: String,
    @SerializedName("avatarUrl")
    val avatarUrl: String,
    @SerializedName("userRating")
    val userRating: Any,
    @SerializedName("locationId")
    val locationId: Int,
    @SerializedName("corp")
    val corp: Boolean,
    @SerializedName("extraName")
    val extraName: String
)
