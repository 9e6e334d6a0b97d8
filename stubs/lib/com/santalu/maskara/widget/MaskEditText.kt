// Stand-in for com.santalu:maskara, which no registry serves: only what this project uses, an
// EditText that formats its input to the layout's app:mask ("+7 (___) ___-__-__": each "_" takes
// one digit, the other characters are fixed ones the field inserts).
package com.santalu.maskara.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaskEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val mask: String = attrs?.let { set ->
        (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "mask" }?.let { set.getAttributeValue(it) }
    } ?: ""

    private var editing = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable) {
                if (editing || mask.isEmpty()) return
                val formatted = format(edit.toString())
                if (formatted == edit.toString()) return
                editing = true
                edit.replace(0, edit.length, formatted)
                setSelection(length())
                editing = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** The digits of [text] (less the mask's fixed start, when the text has it) put into the mask. */
    private fun format(text: String): String {
        val prefix = mask.substringBefore('_')
        val digits = text.removePrefix(prefix).filter { it.isDigit() }
        val out = StringBuilder()
        var used = 0
        for (c in mask) {
            if (used == digits.length) break
            if (c == '_') {
                out.append(digits[used++])
            } else out.append(c)
        }
        return out.toString()
    }
}
