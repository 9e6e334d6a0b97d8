/*
 * Builds a MapViewModel each time invoke runs. Its only dependency, a SchedulerProvider, is
 * resolved from the module's Koin registry, and the ParameterList passed in is not used.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.ui.to_gis.MapViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class MapViewModelDefinition(private val module: ModuleDefinition) : (ParameterList) -> MapViewModel {
    override fun invoke(it: ParameterList): MapViewModel {
        return MapViewModel(module.koinContext.instanceRegistry.resolve<SchedulerProvider>(
                InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())))
    }
}
