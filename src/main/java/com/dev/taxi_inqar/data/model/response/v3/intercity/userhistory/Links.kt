/*
 * Links block of a history page, holding only the self link.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class Links(
    val self: Self
)
