/*
 * Gson-mapped contact and avatar details of an order's creator, nested inside
 * CreateOrderIntercity.
 */
package com.dev.taxi_inqar.data.model.response.intercity.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The username property is filled from the JSON key "extraName".
 */
data class CreatorInfo(
    @SerializedName("extraName") @Expose val username: String,
    @SerializedName("avatar") @Expose val avatar: String,
    @SerializedName("avatarUrl") @Expose val avatarUrl: String,
    @SerializedName("phone") @Expose val phone: String
)
