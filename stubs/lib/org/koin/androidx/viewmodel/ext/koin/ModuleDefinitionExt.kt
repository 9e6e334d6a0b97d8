// Stand-in for Koin 1.0 (org.koin:koin-androidx-viewmodel): only the members this project calls.
package org.koin.androidx.viewmodel.ext.koin

import androidx.lifecycle.ViewModel
import org.koin.dsl.context.Definition
import org.koin.dsl.context.ModuleDefinition

/** A view model is a factory; the ViewModelStore of its owner keeps the instance. */
inline fun <reified T : ViewModel> ModuleDefinition.viewModel(
    name: String = "",
    override: Boolean = false,
    noinline definition: Definition<T>
) = factory(name, override, definition)
