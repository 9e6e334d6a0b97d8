package com.dev.taxi_inqar.ui.new_design.userhistory

import java.io.Serializable

/**
 * One taxi order flattened for the detail screen, passed between screens as the "extra_object"
 * extra.
 */
class OrderCity : Serializable {
    var location_from: String = ""
    var location_to: String = ""
    var date: String = ""
    var image: String? = null
    var price: Int = 0
    var driverName: String = ""
    var driverRating: String = ""
    var carNumber: String = ""
    var carModel: String = ""
    var review: String? = null
    var rating_for_passenger: String? = null
    var phone: String? = null
}
