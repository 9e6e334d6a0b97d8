/*
 * Mutable record of one driver listing's shown values: an Int image, name, rating text, price,
 * date, route, comment and phone.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity.drivers

data class DriversListItem(
    var imageDriver: Int,
    var nameDriver: String,
    var ratingDriver: String,
    var priceOfDriver: Int,
    var dateOfTaxi: String,
    var addressFrom: String,
    var addressTo: String,
    var someCommentFromDriver: String,
    var phoneDriver: String
)
