// Stand-in for Koin 1.0 (org.koin:koin-core): only the members this project calls.
package org.koin.core.instance

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

data class InstanceRequest(
    val name: String,
    val clazz: KClass<*>,
    val scope: Scope?,
    val parameters: ParameterDefinition
)

/** Definitions by type and name; a single keeps the instance it first built. */
class InstanceRegistry {
    private class Bean(val single: Boolean, val definition: (ParameterList) -> Any) {
        var instance: Any? = null
    }

    private val beans = HashMap<Pair<KClass<*>, String>, Bean>()

    fun declare(clazz: KClass<*>, name: String, single: Boolean, definition: (ParameterList) -> Any) {
        // Declaring the same type and name twice silently replaces the earlier definition; Koin
        // 1.0 throws instead unless override is allowed.
        beans[clazz to name] = Bean(single, definition)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T {
        val bean = beans[request.clazz to request.name]
            ?: error("No definition found for ${request.clazz} '${request.name}'")
        if (!bean.single) return bean.definition(request.parameters()) as T
        synchronized(bean) {
            return (bean.instance ?: bean.definition(request.parameters()).also { bean.instance = it }) as T
        }
    }
}
