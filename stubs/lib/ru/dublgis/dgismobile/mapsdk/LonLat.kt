// Stand-in for the 2GIS map SDK's core (ru.dublgis.dgismobile.mapsdk), which no registry serves:
// a point on the map, longitude first.
package ru.dublgis.dgismobile.mapsdk

data class LonLat(val lon: Double, val lat: Double)
