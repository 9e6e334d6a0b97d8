/*
 * Gson fills "data" as a list of strings, while "error" stays untyped and accepts any JSON value.
 */
package com.dev.taxi_inqar.data.model.response.referral

import com.google.gson.annotations.SerializedName

data class ReferralLink(
    @SerializedName("data")
    val data: List<String>,
    @SerializedName("error")
    val error: Any
)
