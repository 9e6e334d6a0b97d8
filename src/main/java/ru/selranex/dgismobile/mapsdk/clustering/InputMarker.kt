package ru.selranex.dgismobile.mapsdk.clustering

import ru.selranex.dgismobile.mapsdk.LonLat

/**
 * Holds one point to be clustered; the position can be reassigned later.
 */
public class InputMarker(
    public var position: LonLat
)
