package ru.dublgis.dgismobile.mapsdk.geometries.circle.circlemarker

import ru.dublgis.dgismobile.mapsdk.LonLat

/**
 * Class contains parameters for CircleMarker.
 */
public class CircleMarkerOptions(
    /**
     * Center position.
     */
    public var coordinates: LonLat,

    /**
     * Circle marker radius.
     */
    public var radius: Float
)
