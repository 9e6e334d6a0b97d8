/*
 * Gson model pairing a shift status string with an availability flag read from JSON.
 */
package com.dev.taxi_inqar.data.model.response.onshift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OnShift(
	@SerializedName("status")
	@Expose
	val status: String,
	@SerializedName("available")
	@Expose
	val available: Boolean
)
