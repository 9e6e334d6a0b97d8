/*
 * Koin factory that resolves ApiService from the same module and wraps it in AuthRepositoryImpl,
 * so callers see only the AuthRepository interface. The ApiService definition must be registered
 * for this lookup to succeed.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.data.repository.AuthRepositoryImpl
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class AuthRepositoryProvider(private val module: ModuleDefinition) : (ParameterList) -> AuthRepository {

    override fun invoke(it: ParameterList): AuthRepository {
        val apiService = module.get<ApiService>()

        return AuthRepositoryImpl(apiService)
    }
}
