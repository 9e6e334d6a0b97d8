/*
 * Provides UserHistoryViewModel to Koin. Invoke resolves a HistoryRepository and then a
 * SchedulerProvider from the module's registry and passes them to the constructor in that order.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.HistoryRepository
import com.dev.taxi_inqar.ui.new_design.userhistory.UserHistoryViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class UserHistoryViewModelDefinition(private val module: ModuleDefinition) : (ParameterList) -> UserHistoryViewModel {
    /**
     * The incoming ParameterList goes unused, so callers cannot override either dependency through
     * request parameters.
     */
    override fun invoke(it: ParameterList): UserHistoryViewModel {
        return UserHistoryViewModel(module.koinContext.instanceRegistry.resolve<HistoryRepository>(
                InstanceRequest("", HistoryRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
