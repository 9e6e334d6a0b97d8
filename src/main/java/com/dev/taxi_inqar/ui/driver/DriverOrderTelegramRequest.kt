/*
 * Volley StringRequest subclass that also stores a token, a chat id and a string builder. Its
 * method, URL and both listeners go unchanged to StringRequest.
 */
package com.dev.taxi_inqar.ui.driver

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class DriverOrderTelegramRequest(
	private val token: String,
	private val chat_id: String,
	private val sb: StringBuilder,
	method: Int,
	url: String,
	listener: Response.Listener<String>,
	errorListener: Response.ErrorListener,
) : StringRequest(method, url, listener, errorListener)
