/*
 * Registers a TextWatcher on an EditText that hands the whole current text, as a String, to a
 * callback after every change.
 */
package com.dev.taxi_inqar.ui.new_design.auth

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Each call adds another watcher and earlier ones stay active, so calling it twice fires both
 * callbacks.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
