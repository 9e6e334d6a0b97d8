/*
 * Acts as a Koin factory function for IntercityViewModel. Each invoke looks up IntercityRepository
 * and then SchedulerProvider in the stored module's registry and builds a new view model from
 * them.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.IntercityRepository
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Implements the function type directly, so this object itself can be handed to Koin as the
 * definition.
 */
internal class IntercityViewModelDefinition(private val module: ModuleDefinition) : (ParameterList) -> IntercityViewModel {
    override fun invoke(it: ParameterList): IntercityViewModel {
        return IntercityViewModel(module.koinContext.instanceRegistry.resolve<IntercityRepository>(
                InstanceRequest("", IntercityRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
