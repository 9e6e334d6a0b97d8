// Stand-in for the Places SDK's Place and AutocompletePrediction: only the members this project calls.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

interface Place {
    enum class Field { ID, NAME, LAT_LNG }
}

class AutocompletePrediction(val placeId: String, private val fullText: String) {
    /** The whole description, with [matchStyle] over it when given. */
    fun getFullText(matchStyle: CharacterStyle?): SpannableString = SpannableString(fullText).apply {
        if (matchStyle != null) setSpan(matchStyle, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
