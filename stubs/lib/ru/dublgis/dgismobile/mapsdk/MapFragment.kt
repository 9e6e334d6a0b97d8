// Stand-in for the 2GIS map SDK's core: the fragment that shows the map. The real one loads a
// JavaScript map into a WebView; this one shows a plain view and, once set up, hands its Map to the
// ready callback on a later pass of the main loop, as the real map is ready only after loading.
package ru.dublgis.dgismobile.mapsdk

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class MapFragment : Fragment() {
    private var readyCallback: ((Map) -> Unit)? = null
    var map: Map? = null
        private set
    private var lastX = 0f
    private var lastY = 0f

    fun setMapReadyCallback(callback: (Map) -> Unit) {
        readyCallback = callback
    }

    fun setup(apiKey: String, center: LonLat, zoom: Double, showUserPosition: Boolean = false) {
        start(center, zoom)
    }

    /** Rotation, pitch and their limits do not apply to a flat map. */
    fun setup(
        apiKey: String,
        initialCenter: LonLat,
        initialRotation: Double = 0.0,
        initialPitch: Double = 0.0,
        initialZoom: Double = 12.0,
        minPitch: Double = 0.0,
        maxPitch: Double = 0.0,
        minRotation: Double = 0.0,
        maxRotation: Double = 0.0,
        disableRotationByUserInteraction: Boolean = false
    ) {
        start(initialCenter, initialZoom)
    }

    private fun start(center: LonLat, zoom: Double) {
        Handler(Looper.getMainLooper()).post {
            if (view == null) return@post
            Map(center, zoom).also { map = it; readyCallback?.invoke(it) }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply {
            setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0))
            setOnTouchListener { _, event ->
                if (event.actionMasked != MotionEvent.ACTION_DOWN) map?.drag(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                true
            }
        }
}
