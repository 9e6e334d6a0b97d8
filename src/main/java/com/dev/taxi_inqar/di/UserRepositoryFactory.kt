/*
 * Builds a UserRepository for Koin: each invoke call creates a new UserImpl around the module's
 * ApiService and ignores any passed parameters.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.UserImpl
import com.dev.taxi_inqar.data.repository.UserRepository

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class UserRepositoryFactory(private val module: ModuleDefinition) : (ParameterList) -> UserRepository {
    override fun invoke(parameters: ParameterList): UserRepository {
        // ApiService is resolved at call time, so it needs a definition reachable from this
        // module.
        val apiService = module.get<ApiService>()
        return UserImpl(apiService)
    }
}
