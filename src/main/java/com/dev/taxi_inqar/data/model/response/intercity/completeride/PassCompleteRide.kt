/*
 * Gson reads a JSON object with a single key, review_id, into this one-field value.
 */
package com.dev.taxi_inqar.data.model.response.intercity.completeride

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PassCompleteRide(
        @SerializedName("review_id")
        @Expose
        val review_id: Int
)
