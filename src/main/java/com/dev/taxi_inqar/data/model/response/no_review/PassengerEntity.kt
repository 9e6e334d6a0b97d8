/*
 * Immutable passenger record; data class supplies equals, hashCode, copy and toString.
 */
package com.dev.taxi_inqar.data.model.response.no_review

data class PassengerEntity(
    val avatar: String,
    val extraName: String,
    val phone: String,
    val userRating: Int
)
