/*
 * One active ride with its creator; unlike the history entry, its price is a String.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride

data class Data(
    val comment: String,
    val creatorInfo: CreatorInfo,
    val date_start: String,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val price: String
)
