/*
 * Creates a RegisterViewModel through Koin from the same two dependency types that
 * AuthViewModelDefinition requests, an AuthRepository and a SchedulerProvider. Both are resolved
 * from the module's registry at invoke time.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class RegisterViewModelDefinition (private val module: ModuleDefinition) : (ParameterList) -> RegisterViewModel {
    /**
     * Parameters supplied by the caller are discarded, so only the registry determines what is
     * injected.
     */
    override fun invoke(it: ParameterList): RegisterViewModel {
        return RegisterViewModel(module.koinContext.instanceRegistry.resolve<AuthRepository>(
                InstanceRequest("", AuthRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
