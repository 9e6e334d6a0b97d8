/*
 * Resolves the Android Context from the module and hands it to createOkHttpClient, which builds
 * the client Koin returns.
 */
package com.dev.taxi_inqar.di

import android.content.Context
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/** Koin definition for [OkHttpClient]. */
internal class OkHttpClientProvider(private val module: ModuleDefinition) : (ParameterList) -> OkHttpClient {

    override fun invoke(it: ParameterList): OkHttpClient {
        val context = module.get<Context>()

        return createOkHttpClient(context)
    }
}
