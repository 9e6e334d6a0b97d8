/*
 * Resolves a LocalData instance from Koin on each call. invoke reaches the Koin container through
 * the given component callbacks. It then asks the instance registry to resolve a request built
 * from the stored name, scope and parameter supplier.
 */
package com.dev.taxi_inqar.ui.driver

import android.content.ComponentCallbacks
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

class DriverOrderLocalDataInjector(
	private val callbacks: ComponentCallbacks,
	private val name: String,
	private val scope: Scope?,
	private val parameters: Function0<ParameterList>,
) : Function0<Any?> {
	override operator fun invoke(): Any? = callbacks.getKoin().instanceRegistry.resolve(InstanceRequest(name,
			LocalData::class, scope, parameters))
}
