/*
 * A Volley string request made from a method, a URL and two listeners. It also holds a token, a
 * chat id and a message builder.
 */
package com.dev.taxi_inqar.ui.courier

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class TelegramStringRequest(
    private val token: String,
    private val chatId: String,
    private val sb: StringBuilder,
    method: Int,
    url: String,
    listener: Response.Listener<String?>,
    errorListener: Response.ErrorListener,
) : StringRequest(
    method,
    url,
    listener,
    errorListener
)
