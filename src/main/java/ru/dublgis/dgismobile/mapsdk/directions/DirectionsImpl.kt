/*
 * Sends route requests, clears and destroy calls to the PlatformBridge under this object's id. The
 * bridge is held weakly, so each call does nothing once it has been collected.
 */
package ru.dublgis.dgismobile.mapsdk.directions

import java.lang.ref.WeakReference

import ru.dublgis.dgismobile.mapsdk.PlatformBridge

public class DirectionsImpl(
    private val controller: WeakReference<PlatformBridge>,
    private val id: String
) : Directions {
    override fun carRoute(carRouteOptions: CarRouteOptions) {
        controller.get()?.carRoute(id, carRouteOptions)
    }

    override fun clear() {
        controller.get()?.clearRoutes(id)
    }

    override fun destroy() {
        controller.get()?.destroyDirections(id)
    }
}
