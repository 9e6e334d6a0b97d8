package ru.dublgis.dgismobile.mapsdk.clustering

import kotlin.Unit

/**
 * Represents a clusterer marker object that is displayed on the map.
 * Provides methods for handling clusters.
 */
public interface Clusterer {
    /**
     * Load cluster marker objects that are displayed on the map.
     *
     * @param clusterMarkers collection of cluster markers
     */
    public fun load(clusterMarkers: Collection<InputMarker>)

    /**
     * Add tap handler to cluster.
     *
     * @param listener callback that is called when the clusterer is tapped
     */
    public fun setOnClickListener(listener: () -> Unit)

    /**
     * Destroy cluster is deleting object from the map.
     * After destroying, application won't receive any notifications about this cluster
     * and any actions with cluster through API will not affect the map.
     * You will need to create a new clusterer to continue working.
     */
    public fun destroy()
}
