/*
 * A zero-argument function that looks up a LocalData instance in Koin's instance registry, reached
 * through the given ComponentCallbacks, using the stored name, scope and parameters.
 */
package com.dev.taxi_inqar.ui.home

import android.content.ComponentCallbacks
import com.dev.taxi_inqar.util.LocalData
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class LocalDataProvider(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * The lookup runs again on every invoke rather than once at construction. The result is
     * returned as Any? and is not cast here.
     */
    override fun invoke(): Any? = callbacks.getKoin().instanceRegistry.resolve(
        InstanceRequest(
            name,
            LocalData::class,
            scope,
            parameters
        )
    )
}
