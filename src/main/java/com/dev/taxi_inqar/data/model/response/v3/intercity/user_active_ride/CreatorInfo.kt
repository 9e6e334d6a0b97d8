/*
 * Creator details for an active ride; every field is non-null, and the rating is held as text.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride

data class CreatorInfo(
    val avatar: String,
    val fio: String,
    val id: Int,
    val phone: String,
    val userRating: String
)
