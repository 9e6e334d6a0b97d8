package com.dev.taxi_inqar.ui.new_design.userhistory.current_orders

/**
 * Only orderType "taxi" selects the taxi row; any other value, null included, selects the order
 * row.
 */
data class CurrentOrderItem(
    var titleInsitution: String? = "",
    var orderNumb: String? = "",
    var institutionImage: Int? = 0,

    //ORDER ITEM TITLE

    var cityImage: Int? = 0,

    //TAXI ITEM TITLE

    var orderdate: String? = "",
    var orderStatus: String? = "",

    //ORDER ITEM DESCRIPTION

    var cityFrom: String? = "",
    var cityTo: String? = "",
    var cityDate: String? = "",

    //TAXI ITEM DESCRIPTION

    var orderType: String? = ""

    //TYPE DELIVERY OR TAXI
)
