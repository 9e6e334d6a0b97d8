/*
 * Gson fills this from a reply holding a "data" list of counts and an untyped "error".
 */
package com.dev.taxi_inqar.data.model.response.referral

import com.google.gson.annotations.SerializedName

data class ReferralInvitedCount(
    @SerializedName("data")
    val data: List<Data>,
    @SerializedName("error")
    val error: Any
)
