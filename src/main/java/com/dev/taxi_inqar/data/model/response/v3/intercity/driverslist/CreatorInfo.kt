/*
 * Describes a ride's creator by id, avatar, phone, rating and fio.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist

data class CreatorInfo(
    val avatar: String,
    val driverRating: String,
    val fio: String,
    val id: Int,
    val phone: String
)
