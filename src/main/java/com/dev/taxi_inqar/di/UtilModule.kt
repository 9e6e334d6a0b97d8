/*
 * Provides one shared LocalData, built from a dependency that Koin resolves.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.util.LocalData

import org.koin.dsl.module.Module
import org.koin.dsl.module.module

val utilModule: Module = module {
    single { LocalData(get()) }
}
