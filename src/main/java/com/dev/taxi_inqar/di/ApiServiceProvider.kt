/*
 * Resolves the OkHttpClient from Koin and builds a Retrofit ApiService on it, with Gson converting
 * bodies and RxJava2 adapting calls.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.data.ApiService
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiServiceProvider(private val module: ModuleDefinition) : (ParameterList) -> ApiService {

    override fun invoke(it: ParameterList): ApiService {
        val okHttpClient = module.get<OkHttpClient>()

        // Retrofit rejects a base URL whose path does not end in a slash, so keep the trailing
        // slash when editing it.
        return Retrofit.Builder()
            .baseUrl("https://backend.ride-service.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
