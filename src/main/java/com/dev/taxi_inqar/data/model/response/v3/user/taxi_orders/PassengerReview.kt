/*
 * Holds a comment and rating for a driver; the rating is typed Any, so any value type is accepted.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class PassengerReview(
    val comment_for_driver: String,
    val rating_for_driver: Any
)
