/*
 * Supplies OrdersViewModel instances to Koin. Each call resolves three dependencies from the
 * module's registry: OrdersRepository, MyDriversRepository and SchedulerProvider.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.data.repository.OrdersRepository
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class OrdersViewModelDefinition(private val module: ModuleDefinition) : (ParameterList) -> OrdersViewModel {
    override fun invoke(it: ParameterList): OrdersViewModel {
        // Resolution follows the constructor's argument order. If MyDriversRepository cannot be
        // resolved, OrdersRepository has already been fetched, SchedulerProvider is never
        // requested and no view model is returned.
        return OrdersViewModel(module.koinContext.instanceRegistry.resolve<OrdersRepository>(
                InstanceRequest("", OrdersRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<MyDriversRepository>(InstanceRequest("", MyDriversRepository::class, null,
                        emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
