package ru.dublgis.dgismobile.mapsdk.geometries.circle.circlemarker

import ru.dublgis.dgismobile.mapsdk.geometries.circle.Circle

/**
 * Object that allows to show a circle marker on the map and manage it.
 * See also docs for [Circle].
 */
@Suppress("EmptyClassBlock")
public interface CircleMarker : Circle
