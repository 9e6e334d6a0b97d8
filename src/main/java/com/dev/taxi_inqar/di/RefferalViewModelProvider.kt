/*
 * Koin factory for RefferalViewModel. It resolves RefferalRepository, which
 * RefferalRepositoryProvider supplies, plus SchedulerProvider, then constructs a new view model
 * from the two on each call.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.RefferalRepository
import com.dev.taxi_inqar.ui.referral.RefferalViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class RefferalViewModelProvider(private val module: ModuleDefinition) : (ParameterList) -> RefferalViewModel {

    override fun invoke(it: ParameterList): RefferalViewModel {
        val repository = module.get<RefferalRepository>()

        val schedulerProvider = module.get<SchedulerProvider>()

        return RefferalViewModel(repository, schedulerProvider)
    }
}
