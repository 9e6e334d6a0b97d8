/*
 * Renders the key as {directionsApiKey: 'key',}.
 */
package ru.dublgis.dgismobile.mapsdk.directions

public class DirectionsOptions(public val directionsApiKey: String) {
    override fun toString(): String {
        val result = "directionsApiKey: '$directionsApiKey',"
        return "{$result}"
    }
}
