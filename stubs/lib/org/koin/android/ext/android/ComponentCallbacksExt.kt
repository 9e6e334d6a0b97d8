// Stand-in for Koin 1.0 (org.koin:koin-android): only the members this project calls.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.dsl.module.Module

/** Starts a new context holding the Context and Application, then loads [modules] into it. */
fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>): KoinContext {
    // Koin's startKoin also takes extra properties, a flag to load properties from a file and a
    // logger, and sets them up; this stub takes none of them.
    val context = KoinContext()
    KoinContext.current = context
    context.instanceRegistry.declare(Context::class, "", true) { androidContext }
    if (androidContext is Application) {
        context.instanceRegistry.declare(Application::class, "", true) { androidContext }
    }
    modules.forEach { it() }
    return context
}

fun ComponentCallbacks.getKoin(): KoinContext = KoinContext.current

inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy { getKoin().instanceRegistry.resolve<T>(InstanceRequest(name, T::class, scope, parameters)) }
