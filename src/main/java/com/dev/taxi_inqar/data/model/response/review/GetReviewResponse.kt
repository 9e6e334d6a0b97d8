/*
 * Holds the review id that Gson reads from the JSON key id into review_id.
 */
package com.dev.taxi_inqar.data.model.response.review

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetReviewResponse(
    @SerializedName("id")
    @Expose
    val review_id:Int
)
