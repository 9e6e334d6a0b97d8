/*
 * Volley error listener that ignores every failure: nothing is logged, retried or shown.
 */
package com.dev.taxi_inqar.ui.courier

import com.android.volley.Response
import com.android.volley.VolleyError

internal object TelegramErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {

    }
}
