/*
 * A shared Volley error listener that ignores every error, with no logging or retry.
 */
package com.dev.taxi_inqar.ui.home

import com.android.volley.Response
import com.android.volley.VolleyError

internal object TelegramErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {

    }
}
