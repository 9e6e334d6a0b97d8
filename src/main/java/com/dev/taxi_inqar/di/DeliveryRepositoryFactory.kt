/*
 * Builds a DeliveryRepository for Koin: each invoke call creates a new DeliveryRepositoryImpl
 * around the module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.DeliveryRepository

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class DeliveryRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> DeliveryRepository {
    override fun invoke(parameters: ParameterList): DeliveryRepository {
        // ApiService is resolved here at call time, so it must have a definition reachable from
        // this module.
        val apiService = module.get<ApiService>()
        return DeliveryRepository.DeliveryRepositoryImpl(apiService)
    }
}
