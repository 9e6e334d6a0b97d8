// Stand-in for Koin 1.0 (org.koin:koin-core): only the members this project calls.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition

typealias Definition<T> = (ParameterList) -> T

/** Declares definitions into [koinContext]; [module] opens a sub-module on the same context. */
class ModuleDefinition(val path: String, val koinContext: KoinContext) {

    fun module(
        path: String = "",
        createOnStart: Boolean = false,
        override: Boolean = false,
        definition: ModuleDefinition.() -> Unit
    ) {
        ModuleDefinition(path, koinContext).definition()
    }

    /**
     * Both createOnStart and override are ignored; Koin builds createOnStart singles when it
     * starts and honors override when replacing definitions.
     */
    inline fun <reified T : Any> single(
        name: String = "",
        createOnStart: Boolean = false,
        override: Boolean = false,
        noinline definition: Definition<T>
    ) = koinContext.instanceRegistry.declare(T::class, name, true, definition)

    inline fun <reified T : Any> factory(
        name: String = "",
        override: Boolean = false,
        noinline definition: Definition<T>
    ) = koinContext.instanceRegistry.declare(T::class, name, false, definition)

    inline fun <reified T : Any> get(
        name: String = "",
        noinline parameters: ParameterDefinition = emptyParameterDefinition()
    ): T = koinContext.instanceRegistry.resolve(InstanceRequest(name, T::class, null, parameters))
}
