/*
 * Immutable holder for one user's account, device, driver and rating details, with the user's city
 * kept both as a nested City and as city_id.
 */
package com.dev.taxi_inqar.data.model.response.activeintercity.passenger

/**
 * As a data class, its equals, hashCode, copy and toString come from all thirty-two properties,
 * nested City included.
 */
data class CreatorInfo(
    val android_version: String,
    val app_version: String,
    val auth_key: String,
    val available: Boolean,
    val available_food: Boolean,
    val avatar: Any,
    val avatarUrl: String,
    val balance: Any,
    val city: City,
    val city_id: Int,
    val comment: Any,
    val corp: Boolean,
    val created_at: Int,
    val driver_id: Int,
    val email: String,
    val extraName: String,
    val fio: String,
    val id: Int,
    val locationId: Int,
    val mixed_order: Boolean,
    val mode_driver: Boolean,
    val number_of_locks: Any,
    val password_hash: String,
    val password_reset_token: Any,
    val phone: String,
    val sex: Any,
    val status: Int,
    val token: Any,
    val type: Int,
    val updated_at: Int,
    val userRating: String,
    val username: String
)
