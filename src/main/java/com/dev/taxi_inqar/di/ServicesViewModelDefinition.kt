/*
 * Acts as the Koin factory for ServicesViewModel. On each invocation it looks up a
 * ServiceRepository and a SchedulerProvider in the registry and passes them in as constructor
 * arguments.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.ServiceRepository
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class ServicesViewModelDefinition (private val module: ModuleDefinition) : (ParameterList) -> ServicesViewModel {
    override fun invoke(it: ParameterList): ServicesViewModel {
        // Each InstanceRequest names a type and carries an empty parameter definition, so these
        // dependencies are resolved without any input from the caller.
        return ServicesViewModel(module.koinContext.instanceRegistry.resolve<ServiceRepository>(
                InstanceRequest("", ServiceRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
