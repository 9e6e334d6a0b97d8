/*
 * One history ride; its price is an Int here, and its Creator carries no id.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class Data(
    val comment: String,
    val creator: Creator,
    val date_start: String,
    val id: Int,
    val location_from: String,
    val location_to: String,
    val price: Int
)
