/*
 * Single link entry whose href is kept as a plain string.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class Self(
    val href: String
)
