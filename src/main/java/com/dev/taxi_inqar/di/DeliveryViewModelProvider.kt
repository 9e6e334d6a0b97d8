/*
 * Koin factory for DeliveryViewModel. Each call resolves DeliveryRepository and SchedulerProvider
 * from the module and passes them, in that constructor order, to a new view model.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.DeliveryRepository
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class DeliveryViewModelProvider(private val module: ModuleDefinition) : (ParameterList) -> DeliveryViewModel {

    override fun invoke(it: ParameterList): DeliveryViewModel {
        val repository = module.get<DeliveryRepository>()

        val schedulerProvider = module.get<SchedulerProvider>()

        return DeliveryViewModel(repository, schedulerProvider)
    }
}
