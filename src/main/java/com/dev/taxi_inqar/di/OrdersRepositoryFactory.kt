/*
 * Builds an OrdersRepository for Koin: each invoke call creates a new OrdersRepositoryImpl around
 * the module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.OrdersRepository
import com.dev.taxi_inqar.data.repository.OrdersRepositoryImpl

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class OrdersRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> OrdersRepository {
    override fun invoke(parameters: ParameterList): OrdersRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return OrdersRepositoryImpl(apiService)
    }
}
