/*
 * Koin factory that resolves ApiService and builds the nested HistoryRepositoryImpl around it,
 * returning it typed as HistoryRepository. Resolution fails if no ApiService definition is
 * registered.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.HistoryRepository
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class HistoryRepositoryProvider(private val module: ModuleDefinition) : (ParameterList) -> HistoryRepository {

    override fun invoke(it: ParameterList): HistoryRepository {
        val apiService = module.get<ApiService>()

        return HistoryRepository.HistoryRepositoryImpl(apiService)
    }
}
