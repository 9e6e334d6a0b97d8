/*
 * Shop details where every field defaults to an empty string, so Shop() needs no arguments.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class Shop(
    val address: String = "",
    val icon: String = "",
    val name: String = "",
    val phone: String = ""
)
