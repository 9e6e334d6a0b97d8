/*
 * Holds one JSON object whose id, price and discount_price keys Gson maps onto these fields by
 * their SerializedName annotations; both prices are whole integers.
 */
package com.dev.taxi_inqar.data.model.response.socket.pass_change_price

import com.google.gson.annotations.SerializedName

data class SocketPassChange(
    @SerializedName("id")
    val id: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("discount_price")
    val discount_price: Int
)
