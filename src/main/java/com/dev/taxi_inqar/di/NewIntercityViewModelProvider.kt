/*
 * Koin factory for NewIntercityViewModel that pulls IntercityRepository and SchedulerProvider from
 * the module and constructs a fresh view model from them on each call. How those two definitions
 * are scoped decides which instances it receives.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.IntercityRepository
import com.dev.taxi_inqar.ui.new_design.user_intercity.NewIntercityViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class NewIntercityViewModelProvider(private val module: ModuleDefinition) : (ParameterList) -> NewIntercityViewModel {

    override fun invoke(it: ParameterList): NewIntercityViewModel {
        val repository = module.get<IntercityRepository>()

        val schedulerProvider = module.get<SchedulerProvider>()

        return NewIntercityViewModel(repository, schedulerProvider)
    }
}
