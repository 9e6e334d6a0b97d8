/*
 * Pairs the "field" and "text" values of one entry in SmsConfirmResponse's error list.
 */
package com.dev.taxi_inqar.data.model.response.regsmsconfirm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegErrorConfirm(
    @SerializedName("field")
    @Expose
    val field: String,
    @SerializedName("text")
    @Expose
    val text: String
)
