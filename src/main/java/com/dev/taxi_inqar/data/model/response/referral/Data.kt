/*
 * Gson fills this holder from a JSON object's integer "count".
 */
package com.dev.taxi_inqar.data.model.response.referral

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("count")
    val count: Int
)
