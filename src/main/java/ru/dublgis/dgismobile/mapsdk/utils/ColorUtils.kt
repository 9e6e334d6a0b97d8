package ru.dublgis.dgismobile.mapsdk.utils

internal object ColorUtils {
    /**
     * Return Color as String in RRGGBBAA format
     */
    fun jsColorFormat(color: Int): String {
        // Android packs colors as ARGB; masking after each shift drops sign-extended bits, e.g.
        // 0x80FF0000 gives "#ff000080".
        val red = (color shr 16) and 0xff
        val green = (color shr 8) and 0xff
        val blue = (color) and 0xff
        val alpha = (color shr 24) and 0xff

        // Alpha goes last in JS
        return String.format("#%02x%02x%02x%02x", red, green, blue, alpha)
    }
}
