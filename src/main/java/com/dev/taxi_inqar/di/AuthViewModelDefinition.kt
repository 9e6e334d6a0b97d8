/*
 * Creates an AuthViewModel on demand by resolving an AuthRepository and a SchedulerProvider from
 * the module's Koin registry and passing them to its constructor.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class AuthViewModelDefinition (private val module: ModuleDefinition) : (ParameterList) -> AuthViewModel {
    /**
     * The ParameterList is ignored, so only the registry decides what is injected. The resolve
     * calls run left to right, and an exception from either one stops construction.
     */
    override fun invoke(it: ParameterList): AuthViewModel {
        return AuthViewModel(module.koinContext.instanceRegistry.resolve<AuthRepository>(
                InstanceRequest("", AuthRepository::class, null, emptyParameterDefinition())),
                module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null,
                        emptyParameterDefinition())))
    }
}
