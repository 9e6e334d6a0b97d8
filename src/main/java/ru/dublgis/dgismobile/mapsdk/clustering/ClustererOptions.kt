package ru.dublgis.dgismobile.mapsdk.clustering

/**
 * Class contains clusterer marker parameters.
 */
public class ClustererOptions(
    /**
     * Cluster display range.
     */
    public var radius: Float
)
