/*
 * Forwards clusterer calls to a weakly held PlatformBridge, tagging each call with this
 * clusterer's id. Once the bridge has been collected, load and destroy do nothing. The click
 * listener is only stored in onClick for other code to invoke.
 */
package ru.dublgis.dgismobile.mapsdk.clustering

import java.lang.ref.WeakReference
import kotlin.Unit

import ru.dublgis.dgismobile.mapsdk.PlatformBridge

public class ClustererImpl(
    private val controller: WeakReference<PlatformBridge>,
    private val id: String,
    clustererOptions: ClustererOptions
) :
    Clusterer {

    public var onClick: (() -> Unit)? = null
    /**
     * Copied once at construction, so later changes to the options' radius do not reach it.
     */
    public val radius: Float = clustererOptions.radius

    override fun load(clusterMarkers: Collection<InputMarker>) {
        controller.get()?.loadClustererMarkers(id, clusterMarkers)
    }

    override fun setOnClickListener(listener: () -> Unit) {
        onClick = listener
    }

    override fun destroy() {
        controller.get()?.destroyClusterer(id)
    }
}
