/*
 * Parses each successful response as a JSON object and keeps nothing; a malformed body only prints
 * a stack trace.
 */
package com.dev.taxi_inqar.ui.courier

import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal object TelegramResponseListener : Response.Listener<String?> {

    override fun onResponse(response: String?) {
        try {
            JSONObject(response!!)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
