/*
 * Builds an IntercityRepository for Koin: each invoke call creates a new IntercityRepositoryImpl
 * around the module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.IntercityRepository

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class IntercityRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> IntercityRepository {
    override fun invoke(parameters: ParameterList): IntercityRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return IntercityRepository.IntercityRepositoryImpl(apiService)
    }
}
