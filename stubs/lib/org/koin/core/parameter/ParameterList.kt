// Stand-in for Koin 1.0 (org.koin:koin-core): only the members this project calls.
package org.koin.core.parameter

/** The values handed to a definition. */
class ParameterList(vararg val values: Any?)

typealias ParameterDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
