/*
 * Builds a RegisterRepository for Koin: each invoke call creates a new RegisterImpl around the
 * module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.RegisterImpl
import com.dev.taxi_inqar.data.repository.RegisterRepository

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class RegisterRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> RegisterRepository {
    override fun invoke(parameters: ParameterList): RegisterRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return RegisterImpl(apiService)
    }
}
