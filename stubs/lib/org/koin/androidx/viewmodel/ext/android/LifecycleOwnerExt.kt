// Stand-in for Koin 1.0 (org.koin:koin-androidx-viewmodel): only the members this project calls.
package org.koin.androidx.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import kotlin.reflect.KClass

/** The view model of [clazz] kept by the store of [from] (else of this owner), built by Koin. */
fun <T : ViewModel> LifecycleOwner.viewModelByClass(
    clazz: KClass<T>,
    key: String? = null,
    name: String? = null,
    from: (() -> ViewModelStoreOwner?)? = null,
    parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy {
    val owner = from?.invoke() ?: this as ViewModelStoreOwner
    val factory = object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = KoinContext.current.instanceRegistry
            .resolve(InstanceRequest(name ?: "", clazz, null, parameters))
    }
    val provider = ViewModelProvider(owner, factory)
    if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
}

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    key: String? = null,
    name: String? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = viewModelByClass(T::class, key, name, null, parameters)

inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    key: String? = null,
    name: String? = null,
    noinline from: () -> ViewModelStoreOwner? = { activity },
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = viewModelByClass(T::class, key, name, from, parameters)
