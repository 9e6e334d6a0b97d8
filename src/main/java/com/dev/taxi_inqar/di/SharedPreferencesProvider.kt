/*
 * Gives Koin the app's SharedPreferences file named "PREFERENCES". The file is opened through the
 * Application that Koin holds rather than through a Context resolved from the module.
 */
package com.dev.taxi_inqar.di

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/** Koin definition for [SharedPreferences]. */
internal class SharedPreferencesProvider(private val module: ModuleDefinition) : (ParameterList) -> SharedPreferences {

    override fun invoke(it: ParameterList): SharedPreferences {
        // MODE_PRIVATE limits the preferences file to this app.
        return module.androidApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE)
    }
}
