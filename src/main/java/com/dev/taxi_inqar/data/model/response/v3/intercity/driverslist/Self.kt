/*
 * Wraps the one href string that Links.self holds.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist

data class Self(
    val href: String
)
