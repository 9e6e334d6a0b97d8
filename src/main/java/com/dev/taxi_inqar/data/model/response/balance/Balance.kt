package com.dev.taxi_inqar.data.model.response.balance

import com.google.gson.annotations.SerializedName

/** v1/driver/view without expand, read for the driver's balance. */
data class Balance(
    @SerializedName("id")
    val id: Int,
    @SerializedName("balance")
    val balance: String?
)
