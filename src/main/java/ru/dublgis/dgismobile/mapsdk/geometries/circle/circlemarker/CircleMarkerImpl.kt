/*
 * Reuses CircleImpl's click handling but overrides destroy, so the bridge removes a circle marker
 * rather than a plain circle.
 */
package ru.dublgis.dgismobile.mapsdk.geometries.circle.circlemarker

import java.lang.ref.WeakReference

import ru.dublgis.dgismobile.mapsdk.PlatformBridge
import ru.dublgis.dgismobile.mapsdk.geometries.circle.CircleImpl

public class CircleMarkerImpl(
    private val controller: WeakReference<PlatformBridge>,
    private val id: String
) : CircleImpl(controller, id), CircleMarker {
    /**
     * Replaces the base call entirely, so destroyCircle is not sent.
     */
    override fun destroy() {
        controller.get()?.destroyCircleMarker(id)
    }
}
