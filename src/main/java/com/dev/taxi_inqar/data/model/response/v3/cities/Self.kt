/*
 * Holds the single href string used as the self entry inside Links.
 */
package com.dev.taxi_inqar.data.model.response.v3.cities

data class Self(
    val href: String
)
