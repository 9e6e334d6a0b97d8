/*
 * Resolves a LocalData from the receiver's Koin instance registry, building an InstanceRequest
 * from the stored name, scope and parameter definition.
 */
package com.dev.taxi_inqar.ui.orders

import android.content.ComponentCallbacks
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class OrdersFragmentLocalDataResolver(
    private val receiver: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition
) : Function0<LocalData> {
    /**
     * No result is kept here, so each invocation does a new lookup; a null scope is passed on
     * unchanged.
     */
    override operator fun invoke(): LocalData = receiver.getKoin().instanceRegistry.resolve(
        InstanceRequest(
            name,
            LocalData::class,
            scope,
            parameters
        )
    )
}
