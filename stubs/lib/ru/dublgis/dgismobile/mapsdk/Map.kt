// Stand-in for the 2GIS map SDK's core: the map a MapFragment hands to its ready callback. It keeps
// its camera (centre, zoom and zoom cap), its markers and, through its bridge, its routes; a drag on
// the fragment's view moves the centre as a map moves under the finger.
package ru.dublgis.dgismobile.mapsdk

import java.lang.ref.WeakReference
import kotlin.math.pow
import ru.dublgis.dgismobile.mapsdk.directions.Directions
import ru.dublgis.dgismobile.mapsdk.directions.DirectionsImpl
import ru.dublgis.dgismobile.mapsdk.directions.DirectionsOptions

class Map(center: LonLat, zoom: Double) {
    val bridge = PlatformBridge()
    private var nextId = 0
    private var maxZoom = 20.0
    private var centerListener: ((LonLat) -> Unit)? = null

    var center: LonLat = center
        private set
    private var zoom: Double = zoom
    val markers = ArrayList<Marker>()

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    fun hideMarker(marker: Marker) {
        markers.remove(marker)
    }

    fun setCenter(center: LonLat) {
        this.center = center
        centerListener?.invoke(center)
    }

    fun setZoom(zoom: Double) {
        this.zoom = zoom.coerceAtMost(maxZoom)
    }

    fun getZoom(): Double = zoom

    fun setMaxZoom(zoom: Double) {
        maxZoom = zoom
        setZoom(this.zoom)
    }

    fun setOnCenterChangedListener(listener: (LonLat) -> Unit) {
        centerListener = listener
    }

    fun createDirections(options: DirectionsOptions): Directions =
        DirectionsImpl(WeakReference(bridge), "directions${nextId++}")

    /** Moves the map by a finger's travel in pixels: 256 pixels span the world at zoom 0. */
    internal fun drag(dx: Float, dy: Float) {
        val degreesPerPixel = 360.0 / (256 * 2.0.pow(zoom))
        setCenter(LonLat(center.lon - dx * degreesPerPixel, center.lat + dy * degreesPerPixel))
    }
}
