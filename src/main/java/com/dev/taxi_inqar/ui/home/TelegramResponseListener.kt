/*
 * A shared Volley listener that only checks whether the response parses as a JSON object. It
 * prints the stack trace when the parse fails, and the parsed object is discarded.
 */
package com.dev.taxi_inqar.ui.home

import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal object TelegramResponseListener : Response.Listener<String?> {
    override fun onResponse(response: String?) {
        try {
            JSONObject(response)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
