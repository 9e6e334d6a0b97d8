/*
 * Stores a circle's click callback in onClick and sends destroy to the weakly held PlatformBridge
 * by id. The class is open so circle markers can reuse the click handling.
 */
package ru.dublgis.dgismobile.mapsdk.geometries.circle

import java.lang.ref.WeakReference
import kotlin.Unit

import ru.dublgis.dgismobile.mapsdk.PlatformBridge

public open class CircleImpl(
    private val controller: WeakReference<PlatformBridge>,
    private val id: String
) :
    Circle {

    public var onClick: (() -> Unit)? = null

    override fun setOnClickListener(listener: () -> Unit) {
        onClick = listener
    }

    override fun destroy() {
        controller.get()?.destroyCircle(id)
    }
}
