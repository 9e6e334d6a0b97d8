/*
 * Gson model holding one Boolean from the available_food key; as a plain class it has no
 * data-class equals or copy.
 */
package com.dev.taxi_inqar.data.model.response.delivery_mode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryData(
    @Expose
    @SerializedName("available_food")
    val available_food: Boolean
)
