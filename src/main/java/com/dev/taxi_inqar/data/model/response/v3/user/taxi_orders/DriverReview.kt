/*
 * Holds a comment and rating for a passenger; the rating is typed Any, so any value type is
 * accepted.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class DriverReview(
    val comment_for_passenger: String,
    val rating_for_passenger: Any
)
