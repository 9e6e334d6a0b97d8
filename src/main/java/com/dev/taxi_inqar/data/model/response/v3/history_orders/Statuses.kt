/*
 * Holds four status strings read from JSON, one per stage: canceled, delivered, in cook and in
 * way.
 */
package com.dev.taxi_inqar.data.model.response.v3.history_orders

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the snake_case keys in_cook and in_way to camelCase properties.
 */
data class Statuses(
    @SerializedName("canceled")
    val canceled: String,
    @SerializedName("delivered")
    val delivered: String,
    @SerializedName("in_cook")
    val inCook: String,
    @SerializedName("in_way")
    val inWay: String
)
