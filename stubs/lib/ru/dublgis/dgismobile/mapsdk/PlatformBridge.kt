// Stand-in for the 2GIS map SDK's core: the bridge the SDK's objects (directions, clusterers,
// circles) talk to by id. The real one drives a JavaScript map; this one keeps what each object
// shows.
package ru.dublgis.dgismobile.mapsdk

import ru.dublgis.dgismobile.mapsdk.clustering.InputMarker
import ru.dublgis.dgismobile.mapsdk.directions.CarRouteOptions

class PlatformBridge {
    /** The points of each directions object's current car route. */
    val routes = HashMap<String, List<LonLat>>()
    val clusterers = HashMap<String, List<InputMarker>>()

    fun carRoute(id: String, options: CarRouteOptions) {
        routes[id] = options.points.toList()
    }

    fun clearRoutes(id: String) {
        routes.remove(id)
    }

    fun destroyDirections(id: String) {
        routes.remove(id)
    }

    fun loadClustererMarkers(id: String, markers: Collection<InputMarker>) {
        clusterers[id] = markers.toList()
    }

    fun destroyClusterer(id: String) {
        clusterers.remove(id)
    }

    // No Map call makes circles here, so there is none to take off.
    fun destroyCircle(id: String) {}

    fun destroyCircleMarker(id: String) {}
}
