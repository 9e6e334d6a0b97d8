/*
 * Builds a SupportRepository for Koin: each invoke call creates a new SupportRepositoryImpl around
 * the module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.SupportRepository
import com.dev.taxi_inqar.data.repository.SupportRepositoryImpl

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class SupportRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> SupportRepository {
    override fun invoke(parameters: ParameterList): SupportRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return SupportRepositoryImpl(apiService)
    }
}
