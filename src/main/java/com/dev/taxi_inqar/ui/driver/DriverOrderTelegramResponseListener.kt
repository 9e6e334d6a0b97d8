/*
 * Shared Volley response listener that parses each response body as a JSON object and prints the
 * stack trace when the body is not valid JSON.
 */
package com.dev.taxi_inqar.ui.driver

import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal object DriverOrderTelegramResponseListener : Response.Listener<String> {
	override fun onResponse(response: String) {
		try {
			JSONObject(response)
		} catch (e: JSONException) {
			e.printStackTrace()
		}
	}
}
