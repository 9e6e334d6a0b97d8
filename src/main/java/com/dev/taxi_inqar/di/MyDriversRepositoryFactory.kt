/*
 * Builds a MyDriversRepository for Koin: each invoke call creates a new MyDriversImpl around the
 * module's ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.MyDriversImpl
import com.dev.taxi_inqar.data.repository.MyDriversRepository

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class MyDriversRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> MyDriversRepository {
    override fun invoke(parameters: ParameterList): MyDriversRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return MyDriversImpl(apiService)
    }
}
