/*
 * Wires the app's Koin dependency graph: one shared SharedPreferences, then factories for the HTTP
 * client, the API service and each repository, with the view model definitions nested inside the
 * repository module. Each registration calls a top-level definition function, which builds a
 * provider object from the module definition and invokes it with an empty parameter list.
 * Alongside these, createOkHttpClient builds a client limited to TLS 1.2 that has auth and logging
 * interceptors, and createWebService turns such a client into a Retrofit service bound to the
 * backend base URL.
 */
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

import org.koin.androidx.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module
import android.content.Context
import com.dev.taxi_inqar.util.interceptors.AuthInterceptor
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import java.security.KeyStore
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

val appModule = module {

    // Declared as single, so every consumer reads and writes the same preferences instance for the
    // app's lifetime.
    single<SharedPreferences> { sharedPreferencesDefinition(this) }
    // Unlike single, factory builds a new instance each time it is resolved, so these objects are
    // not shared between consumers.
    factory<OkHttpClient> { okHttpClientDefinition(this) }
    factory<ApiService> { apiServiceDefinition(this) }
    // The nested module places the repositories under the path "repository"; in Koin 1,
    // definitions inside an inner module can resolve those of the enclosing module, such as
    // ApiService.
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
        // Reuses the viewModelModule lambda as the body of a nested module, so the view models sit
        // under "repository.viewModel" and can resolve the repositories above them.
        module("viewModel", definition = viewModelModule)
    }
}

/**
 * Interceptors run in the order they are added, so the logger sees each request after
 * AuthInterceptor has handled it. The 30-second callTimeout covers the whole call, including
 * writing the body, so it ends a call before the two-minute write timeout can run out.
 */
fun createOkHttpClient(context: Context): OkHttpClient {
    val interceptor = HttpLoggingInterceptor()
    // Platform default trust store
    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // The cast selects the KeyStore overload of init rather than the ManagerFactoryParameters one.
    trustManagerFactory.init(null as KeyStore?)
    val trustManagers = trustManagerFactory.trustManagers

    val sslContext = SSLContext.getInstance("SSL")
    // Null key managers mean no client certificate is offered, and the platform trust managers
    // alone decide whether the server is accepted.
    sslContext.init(null, trustManagers, java.security.SecureRandom())
    val sslSocketFactory = sslContext.socketFactory
    interceptor.level = HttpLoggingInterceptor.Level.BODY
    // With spec as the only connection spec, cleartext HTTP and other TLS versions are refused, so
    // a server without TLS 1.2 and one of the three listed suites fails the handshake. The first
    // trust manager is cast to X509TrustManager, which throws if the platform returns another
    // type.
    return OkHttpClient.Builder()
        .connectionSpecs(Collections.singletonList(spec))
        .addInterceptor(AuthInterceptor(context))
        .addInterceptor(
            LoggingInterceptor.Builder()
                .setLevel(Level.BASIC)
                .build()
        )
        .writeTimeout(2, TimeUnit.MINUTES)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
        .build()
}

/**
 * Being inline and reified makes T::class.java available at runtime. Each call builds a new
 * Retrofit instance; Gson converts the bodies, and the RxJava2 adapter lets service methods return
 * Rx types.
 */
inline fun <reified T> createWebService(okHttpClient: OkHttpClient): T {
    val retrofit = Retrofit.Builder()
        .baseUrl("https://backend.ride-service.example/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    return retrofit.create(T::class.java)
}

/**
 * Starts from MODERN_TLS, then narrows it to TLS 1.2 and three AES-128-GCM suites with forward
 * secrecy.
 */
val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
    .tlsVersions(TlsVersion.TLS_1_2)
    .cipherSuites(
        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
    )
    .build()

/**
 * Each definition passes a fresh empty ParameterList, so any parameters supplied when the
 * dependency is requested never reach the provider.
 */
fun sharedPreferencesDefinition(module: ModuleDefinition): SharedPreferences = SharedPreferencesProvider(module)(ParameterList())
fun okHttpClientDefinition(module: ModuleDefinition): OkHttpClient = OkHttpClientProvider(module)(ParameterList())
fun apiServiceDefinition(module: ModuleDefinition): ApiService = ApiServiceProvider(module)(ParameterList())
fun authRepositoryDefinition(module: ModuleDefinition): AuthRepository = AuthRepositoryProvider(module)(ParameterList())
fun serviceRepositoryDefinition(module: ModuleDefinition): ServiceRepository = ServiceRepositoryFactory(module)(ParameterList())
fun ordersRepositoryDefinition(module: ModuleDefinition): OrdersRepository = OrdersRepositoryFactory(module)(ParameterList())
fun myDriversRepositoryDefinition(module: ModuleDefinition): MyDriversRepository = MyDriversRepositoryFactory(module)(ParameterList())
fun userRepositoryDefinition(module: ModuleDefinition): UserRepository = UserRepositoryFactory(module)(ParameterList())
fun registerRepositoryDefinition(module: ModuleDefinition): RegisterRepository = RegisterRepositoryFactory(module)(ParameterList())
fun supportRepositoryDefinition(module: ModuleDefinition): SupportRepository = SupportRepositoryFactory(module)(ParameterList())
fun intercityRepositoryDefinition(module: ModuleDefinition): IntercityRepository = IntercityRepositoryFactory(module)(ParameterList())
fun deliveryRepositoryDefinition(module: ModuleDefinition): DeliveryRepository = DeliveryRepositoryFactory(module)(ParameterList())
fun refferalRepositoryDefinition(module: ModuleDefinition): RefferalRepository = RefferalRepositoryProvider(module)(ParameterList())
fun historyRepositoryDefinition(module: ModuleDefinition): HistoryRepository = HistoryRepositoryProvider(module)(ParameterList())

/** The view models, each built by its definition class. */
val viewModelModule: ModuleDefinition.() -> Unit = {
    viewModel(definition = AuthViewModelDefinition(this))
    viewModel(definition = OrdersViewModelDefinition(this))
    viewModel(definition = RegisterViewModelDefinition(this))
    viewModel(definition = ServicesViewModelDefinition(this))
    viewModel(definition = SupportViewModelDefinition(this))
    viewModel(definition = UserViewModelDefinition(this))
    viewModel(definition = IntercityViewModelDefinition(this))
    viewModel(definition = UserHistoryViewModelDefinition(this))
    viewModel(definition = NewIntercityViewModelProvider(this))
    viewModel(definition = DeliveryViewModelProvider(this))
    viewModel(definition = RefferalViewModelProvider(this))
    viewModel(definition = RegistrationViewModelProvider(this))
    viewModel(definition = MapViewModelDefinition(this))
}
