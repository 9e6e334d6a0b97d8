/*
 * Creates and destroys a throwaway WebView once per helper instance, then sets Lingver's current
 * locale on the context again; the flag stops later calls from repeating either step.
 */
package com.dev.taxi_inqar.util.localemanager

import android.content.Context
import android.webkit.WebView

import com.yariksoffice.lingver.Lingver

class WebViewLocaleHelper(private val context: Context) {
    private var requireWorkaround = true

    // Instantiates a WebView once, then reapplies the current Lingver locale
    fun implementWorkaround() {
        if (requireWorkaround) {
            // The flag is cleared before the work runs, so each later call on this instance
            // returns without doing anything.
            requireWorkaround = false
            val webView = WebView(context)
            webView.destroy()

            val lingver = Lingver.getInstance()
            lingver.setLocale(context, lingver.getLocale())
        }
    }
}
