// Stand-in for Koin 1.0 (org.koin:koin-core): only the members this project calls.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

/** A module declares its definitions into the started context when it is invoked. */
typealias Module = () -> ModuleDefinition

fun module(
    path: String = "",
    createOnStart: Boolean = false,
    override: Boolean = false,
    definition: ModuleDefinition.() -> Unit
): Module = { ModuleDefinition(path, KoinContext.current).apply(definition) }
