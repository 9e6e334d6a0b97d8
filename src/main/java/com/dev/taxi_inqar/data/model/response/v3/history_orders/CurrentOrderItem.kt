/*
 * Order-list item with no Gson keys; every property is nullable, mutable and defaulted, so
 * CurrentOrderItem() yields a blank item that is filled in field by field.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

data class CurrentOrderItem(
    var titleInsitution: String? = "",
    var orderNumb: String? = "",
    var institutionImage: Int? = 0,
    var cityImage: Int? = 0,
    var orderdate: String? = "",
    var orderStatus: String? = "",
    var cityFrom: String? = "",
    var cityTo: String? = "",
    var cityDate: String? = "",
    var orderType: String? = ""
)
