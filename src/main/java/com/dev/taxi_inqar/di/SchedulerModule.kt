/*
 * Registers one app-wide SchedulerProvider, backed by ApplicationSchedulerProvider, and a new
 * CompositeDisposable for every injection.
 */
package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.util.rx.ApplicationSchedulerProvider
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

import org.koin.dsl.module.module

val schedulerModule = module {
    single {
        ApplicationSchedulerProvider() as SchedulerProvider
    }
    factory { CompositeDisposable() }
}
