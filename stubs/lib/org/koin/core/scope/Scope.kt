// Stand-in for Koin 1.0 (org.koin:koin-core): the project only names the type.
package org.koin.core.scope

class Scope(val id: String)
