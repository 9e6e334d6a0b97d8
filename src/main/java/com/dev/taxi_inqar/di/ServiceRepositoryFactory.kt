/*
 * Builds a ServiceRepository for Koin: each invoke call creates a new ServiceRepositoryImpl around
 * the module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.ServiceRepository
import com.dev.taxi_inqar.data.repository.ServiceRepositoryImpl

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class ServiceRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> ServiceRepository {
    override fun invoke(parameters: ParameterList): ServiceRepository {
        // The same ApiService type as the other factories is resolved here at call time, so it
        // needs a definition reachable from this module.
        val rootService = module.get<ApiService>()
        return ServiceRepositoryImpl(rootService)
    }
}
