package ru.selranex.dgismobile.mapsdk.geometries.circle.circlemarker

import ru.selranex.dgismobile.mapsdk.geometries.circle.Circle

/**
 * Object that allows to show a circle marker on the map and manage it.
 * See also docs for [Circle].
 */
@Suppress("EmptyClassBlock")
public interface CircleMarker : Circle
