/*
 * Koin factory for RegistrationViewModel that resolves RegisterRepository and SchedulerProvider
 * from the module. It builds a new view model with them each time it is invoked, passing them in
 * that constructor order.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.RegisterRepository
import com.dev.taxi_inqar.ui.new_design.registration.RegistrationViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class RegistrationViewModelProvider(private val module: ModuleDefinition) : (ParameterList) -> RegistrationViewModel {

    override fun invoke(it: ParameterList): RegistrationViewModel {
        val repository = module.get<RegisterRepository>()

        val schedulerProvider = module.get<SchedulerProvider>()

        return RegistrationViewModel(repository, schedulerProvider)
    }
}
