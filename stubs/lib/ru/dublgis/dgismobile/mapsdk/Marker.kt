// Stand-in for the 2GIS map SDK's core: a marker's options (anchor and size in icon pixels) and
// the marker a Map shows from them.
package ru.dublgis.dgismobile.mapsdk

class MarkerOptions(
    val position: LonLat,
    val icon: Icon,
    val anchor: Pair<Double, Double>,
    val size: Pair<Double, Double>
)

class Marker(val options: MarkerOptions) {
    var onClick: (() -> Unit)? = null

    fun setOnClickListener(listener: () -> Unit) {
        onClick = listener
    }
}
