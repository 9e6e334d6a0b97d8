/*
 * Holds the user profile carried by a sign-in response as one immutable data class that needs
 * every value at construction. Nested city details arrive as a City object alongside the plain
 * cityName and city_id fields.
 */
package com.dev.taxi_inqar.data.model.response.v3.signin

/**
 * Properties typed Any carry no declared type, so callers must check or cast them before use.
 */
data class Data(
    val age: Any,
    val android_version: Any,
    val app_version: Any,
    val auth_key: String,
    val available: Boolean,
    val available_food: Boolean,
    val avatar: String,
    val avatarUrl: String,
    val balance: Int,
    val carModel: String,
    val carNumber: Any,
    val city: City,
    val cityName: String,
    val city_id: Int,
    val comment: Any,
    val corp: Boolean,
    val courierStatus: Boolean,
    val created_at: Int,
    val driverRating: String,
    val driver_id: Int,
    val email: String,
    val extraName: String,
    val fio: String,
    val iban: Any,
    val id: Int,
    val locationId: Int,
    val mixed_order: Boolean,
    val mode_driver: Boolean,
    val number_of_locks: Any,
    val phone: String,
    val referer_code: String,
    val referral_code: Any,
    val sex: Any,
    val status: Int,
    val token: String,
    val type: Int,
    val updated_at: Int,
    val userRating: String,
    val username: String
)
