// Stand-in for Koin 1.0 (org.koin:koin-core), which no registry serves: only the members this
// project calls, written from its callers.
package org.koin.core

import org.koin.core.instance.InstanceRegistry

/** The container: one registry of definitions. The started one is [KoinContext.current]. */
class KoinContext {
    val instanceRegistry = InstanceRegistry()

    companion object {
        lateinit var current: KoinContext
    }
}
