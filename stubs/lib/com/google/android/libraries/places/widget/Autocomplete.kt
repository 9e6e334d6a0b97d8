// Stand-in for the Places SDK's autocomplete screen: only the intent builder this project calls.
// The SDK's own search screen is not rebuilt; the intent carries the request for whoever answers it.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        private var country: String? = null

        fun setCountry(country: String?) = apply { this.country = country }

        fun build(context: Context): Intent = Intent("com.google.android.libraries.places.AUTOCOMPLETE")
            .setPackage(context.packageName)
            .putExtra("mode", mode.name)
            .putExtra("fields", fields.map { it.name }.toTypedArray())
            .putExtra("country", country)
    }
}
