/*
 * Koin factory that resolves ApiService and wraps it in the nested RefferalRepositoryImpl, handing
 * callers only the RefferalRepository interface. RefferalViewModelProvider consumes this
 * definition.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.RefferalRepository
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class RefferalRepositoryProvider(private val module: ModuleDefinition) : (ParameterList) -> RefferalRepository {

    override fun invoke(it: ParameterList): RefferalRepository {
        val apiService = module.get<ApiService>()

        return RefferalRepository.RefferalRepositoryImpl(apiService)
    }
}
