/*
 * Constructs a SupportViewModel for Koin whenever invoke is called, using a SupportRepository and
 * a SchedulerProvider fetched from the module's instance registry.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.SupportRepository
import com.dev.taxi_inqar.ui.support.SupportViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Keeps the module rather than resolved instances, so the registry is read at invoke time and not
 * when this object is created.
 */
internal class SupportViewModelDefinition(private val module: ModuleDefinition) : (ParameterList) -> SupportViewModel {
    override fun invoke(it: ParameterList): SupportViewModel {
        return SupportViewModel(module.koinContext.instanceRegistry.resolve<SupportRepository>(
                InstanceRequest("", SupportRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
