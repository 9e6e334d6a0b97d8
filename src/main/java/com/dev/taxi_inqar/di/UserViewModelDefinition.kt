/*
 * Produces a UserViewModel for Koin from three registry lookups: UserRepository,
 * MyDriversRepository and SchedulerProvider. It requests the same MyDriversRepository type as
 * OrdersViewModelDefinition.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.data.repository.UserRepository
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class UserViewModelDefinition (private val module: ModuleDefinition) : (ParameterList) -> UserViewModel {
    override fun invoke(it: ParameterList): UserViewModel {
        // The three resolve calls run in the constructor's argument order. An exception from any
        // of them propagates out of invoke, and no view model is created.
        return UserViewModel(module.koinContext.instanceRegistry.resolve<UserRepository>(
                InstanceRequest("", UserRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<MyDriversRepository>(InstanceRequest("", MyDriversRepository::class, null,
                        emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition()))
                )
    }
}
