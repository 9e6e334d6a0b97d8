package ru.dublgis.dgismobile.mapsdk.geometries.circle

import kotlin.Unit

/**
 * Object that allows to show a circle shape on the map,
 * add tap handler to it or destroy it.
 */
public interface Circle {
    /**
     * Add tap handler to circle.
     *
     * @param listener callback that is called when the circle is tapped
     */
    public fun setOnClickListener(listener: () -> Unit)

    /**
     * Destroy `Circle` is deleting object from the map.
     * After destroying, application won't receive any notifications about this circle
     * and any actions with circle through API will not affect the map.
     * You will need to create a new circle to continue working.
     */
    public fun destroy()

}
