package com.dev.taxi_inqar.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeDateUtil {
    /** A server time in Unix seconds as "dd.MM.yyyy HH:mm"; any other text is shown as it came. */
    fun getDate(value: String): String {
        val seconds = value.toLongOrNull() ?: return value
        return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(seconds * 1000))
    }

    /** A minute or day of the month with two digits, so 5 reads "05". */
    fun convertDate(value: Int): String = "%02d".format(value)
}
