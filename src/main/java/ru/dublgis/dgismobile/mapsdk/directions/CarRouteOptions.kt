/*
 * Builds a brace-wrapped text form of the route points.
 */
package ru.dublgis.dgismobile.mapsdk.directions

import ru.dublgis.dgismobile.mapsdk.LonLat

public class CarRouteOptions(public var points: Collection<LonLat>) {
    override fun toString(): String {
        // Two points give {points: [[lon, lat],[lon, lat],],}, and no points give {points: [,],}.
        val client = "points: " + points.joinToString(separator = ",", prefix = "[", postfix = ",]") {
            "[${it.lon}, ${it.lat}]"
        } + ","
        return "{$client}"
    }
}
