// Stand-in for RedMadRobot's input-mask-android (com.redmadrobot.inputmask), which no registry
// serves: only the members this project calls. A format such as "8 ([000]) [000]-[00]-[00]" has
// fixed characters and, in brackets, one digit slot per "0". The listener rewrites the field's
// text to the format as the user types and reports the digits it placed.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

class MaskedTextChangedListener(
    private val primaryFormat: String,
    private val affineFormats: List<String>,
    private val affinityCalculationStrategy: AffinityCalculationStrategy,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedText: String)
    }

    private var editing = false

    /** The format with each slot shown as its digit "0": the field's hint. */
    fun placeholder(): String = primaryFormat.replace("[", "").replace("]", "")

    /** Fixed characters are null, slots are '0'. */
    private fun elements(format: String): List<Char?> {
        val out = ArrayList<Char?>()
        var inSlot = false
        for (c in format) when {
            c == '[' -> inSlot = true
            c == ']' -> inSlot = false
            inSlot -> out.add(null)
            else -> out.add(c)
        }
        return out
    }

    /** (formatted, extracted, filled) for [text]. */
    private fun apply(format: String, text: String): Triple<String, String, Boolean> {
        val elements = elements(format)
        val prefix = elements.takeWhile { it != null }.joinToString("")
        val fixed = prefix.filter { it.isDigit() }
        // A whole number set at once ("87071234567") starts with the digits the fixed prefix stands for
        val digits = text.removePrefix(prefix).filter { it.isDigit() }.let {
            if (!text.startsWith(prefix) && it.length > elements.count { e -> e == null } && it.startsWith(fixed)) it.removePrefix(fixed) else it
        }
        val out = StringBuilder()
        val pending = StringBuilder()
        var used = 0
        for (element in elements) {
            if (used == digits.length) break
            if (element != null) pending.append(element)
            else {
                out.append(pending).append(digits[used++])
                pending.setLength(0)
            }
        }
        return Triple(out.toString(), digits.take(used), used == elements.count { it == null })
    }

    /** The format that shares the longest prefix with [text] (PREFIX strategy). */
    private fun pick(text: String): String = (listOf(primaryFormat) + affineFormats).maxByOrNull { format ->
        apply(format, text).first.commonPrefixWith(text).length
    } ?: primaryFormat

    override fun afterTextChanged(edit: Editable?) {
        if (editing || edit == null) return
        val (formatted, extracted, filled) = apply(pick(edit.toString()), edit.toString())
        editing = true
        if (formatted != edit.toString()) edit.replace(0, edit.length, formatted)
        field.setSelection(field.text.length)
        editing = false
        valueListener?.onTextChanged(filled, extracted, formatted)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        fun installOn(
            editText: EditText,
            primaryFormat: String,
            affineFormats: List<String> = emptyList(),
            affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.PREFIX,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val listener = MaskedTextChangedListener(primaryFormat, affineFormats, affinityCalculationStrategy, editText, valueListener)
            editText.addTextChangedListener(listener)
            return listener
        }
    }
}
