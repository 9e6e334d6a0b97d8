// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves in a
// usable version: only the members this project calls. The client asks the Places web service on
// maps.googleapis.com for predictions.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.Locale

object Places {
    private var apiKey: String? = null

    @JvmStatic
    fun isInitialized(): Boolean = apiKey != null

    @JvmStatic
    fun initialize(context: Context, apiKey: String, locale: Locale) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient =
        PlacesClient(checkNotNull(apiKey) { "Places must be initialized first." })
}
