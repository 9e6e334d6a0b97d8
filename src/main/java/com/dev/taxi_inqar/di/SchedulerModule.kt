package com.dev.taxi_inqar.di

import com.dev.taxi_inqar.util.rx.ApplicationSchedulerProvider
import com.dev.taxi_inqar.util.rx.SchedulerProvider

import org.koin.dsl.module.module

val schedulerModule = module {
    // Single, so the whole app shares one scheduler provider.
    single {
        // The cast registers it under the interface type that consumers request.
        ApplicationSchedulerProvider() as SchedulerProvider
    }
}
