package ru.selranex.dgismobile.mapsdk.geometries.circle.circlemarker

import ru.selranex.dgismobile.mapsdk.LonLat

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
