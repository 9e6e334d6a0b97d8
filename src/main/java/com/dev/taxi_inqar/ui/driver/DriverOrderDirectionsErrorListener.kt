/*
 * Shared Volley error listener with an empty handler, so an error passed to it causes no action.
 */
package com.dev.taxi_inqar.ui.driver

import com.android.volley.Response
import com.android.volley.VolleyError

internal object DriverOrderDirectionsErrorListener : Response.ErrorListener {
	override fun onErrorResponse(error: VolleyError) {
	}
}
