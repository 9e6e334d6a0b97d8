/*
 * Top-level JSON reply shape: Gson fills data with RegDataConfirm records and error with
 * RegErrorConfirm entries.
 */
package com.dev.taxi_inqar.data.model.response.regsmsconfirm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmsConfirmResponse(
    @SerializedName("data")
    @Expose
    val data: List<RegDataConfirm>,

    @SerializedName("error")
    @Expose
    val error: List<RegErrorConfirm>
)
