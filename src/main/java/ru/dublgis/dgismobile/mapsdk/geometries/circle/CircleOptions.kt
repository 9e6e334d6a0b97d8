package ru.dublgis.dgismobile.mapsdk.geometries.circle

import ru.dublgis.dgismobile.mapsdk.LonLat

/**
 * Class contains parameters for Circle.
 */
public class CircleOptions(
    /**
     * Center position.
     */
    public var coordinates: LonLat,

    /**
     * Circle radius.
     */
    public var radius: Float,
)
