/*
 * Holds the user record from the registration data reply, with account, contact, car, rating and
 * city fields side by side. The nested City and the separate cityName and city_id are filled
 * independently, and nothing here links them.
 */
package com.dev.taxi_inqar.data.model.response.v3.registration_send_data

/**
 * Because age, balance and carNumber are typed Any, callers must check or cast them before use.
 */
data class Data(
    val age: Any,
    val auth_key: String,
    val avatarUrl: String,
    val balance: Any,
    val carModel: String,
    val carNumber: Any,
    val city: City,
    val cityName: String,
    val city_id: Int,
    val corp: Boolean,
    val courierStatus: Boolean,
    val created_at: Int,
    val driverRating: String,
    val driver_id: Int,
    val email: String,
    val extraName: String,
    val fio: String,
    val id: Int,
    val locationId: Int,
    val phone: String,
    val status: Int,
    val token: String,
    val updated_at: Int,
    val userRating: String,
    val username: String
)
