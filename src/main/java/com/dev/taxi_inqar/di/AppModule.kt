package com.dev.taxi_inqar.di

import android.content.SharedPreferences

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.data.repository.DeliveryRepository
import com.dev.taxi_inqar.data.repository.HistoryRepository
import com.dev.taxi_inqar.data.repository.IntercityRepository
import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.data.repository.OrdersRepository
import com.dev.taxi_inqar.data.repository.RefferalRepository
import com.dev.taxi_inqar.data.repository.RegisterRepository
import com.dev.taxi_inqar.data.repository.ServiceRepository
import com.dev.taxi_inqar.data.repository.SupportRepository
import com.dev.taxi_inqar.data.repository.UserRepository

import okhttp3.OkHttpClient

import org.koin.dsl.module.module

val appModule = module {

    // A single instance, so every consumer reads and writes the same preferences object.
    single<SharedPreferences> { sharedPreferencesDefinition(this) }
    // Factory: each resolution builds a new client; nothing shares one across the graph.
    factory<OkHttpClient> { okHttpClientDefinition(this) }
    // Also a factory, so each request gets a fresh service over a fresh client.
    factory<ApiService> { apiServiceDefinition(this) }
    // Repositories are registered under the "repository" path. Each is a factory, so instances are
    // rebuilt per injection and hold no shared state.
    module("repository") {

        factory<AuthRepository> { authRepositoryDefinition(this) }
        factory<ServiceRepository> { serviceRepositoryDefinition(this) }
        factory<OrdersRepository> { ordersRepositoryDefinition(this) }
        factory<MyDriversRepository> { myDriversRepositoryDefinition(this) }
        factory<UserRepository> { userRepositoryDefinition(this) }
        factory<RegisterRepository> { registerRepositoryDefinition(this) }
        factory<SupportRepository> { supportRepositoryDefinition(this) }
        factory<IntercityRepository> { intercityRepositoryDefinition(this) }
        factory<DeliveryRepository> { deliveryRepositoryDefinition(this) }
        factory<RefferalRepository> { refferalRepositoryDefinition(this) }
        factory<HistoryRepository> { historyRepositoryDefinition(this) }
        // ViewModel definitions are nested inside the repository module path, not declared at top
        // level.
        module("viewModel", definition = viewModelModule)
    }
}
