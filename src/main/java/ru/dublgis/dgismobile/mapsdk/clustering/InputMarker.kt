/*
 * Holds the position of one marker passed to Clusterer.load.
 */
package ru.dublgis.dgismobile.mapsdk.clustering

import ru.dublgis.dgismobile.mapsdk.LonLat

public class InputMarker(
    public var position: LonLat
)
