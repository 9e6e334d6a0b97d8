/*
 * Builds a Volley StringRequest from method, url and the two listeners, and keeps token, chat_id
 * and sb as private fields of the request.
 */
package com.dev.taxi_inqar.ui.home

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class TelegramStringRequest(
    private val token: String,
    private val chat_id: String,
    private val sb: StringBuilder,
    method: Int,
    url: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener,
    errorListener)
