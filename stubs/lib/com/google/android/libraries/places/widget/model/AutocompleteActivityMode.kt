// Stand-in for the Places SDK's autocomplete screen modes.
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN, OVERLAY }
