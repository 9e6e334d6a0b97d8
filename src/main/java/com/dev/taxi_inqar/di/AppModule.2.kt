package com.dev.taxi_inqar.di

import android.content.Context
import com.dev.taxi_inqar.util.interceptors.AuthInterceptor
import com.dev.taxi_inqar.util.rx.AppSchedulerProvider
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import io.reactivex.disposables.CompositeDisposable
import java.security.KeyStore
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds a client that only uses the TLS settings in spec and checks server certificates against
 * the platform's default trust store. AuthInterceptor is added first, so the logging interceptor
 * sees each request as AuthInterceptor leaves it.
 */
fun createOkHttpClient(context: Context): OkHttpClient {
    val interceptor = HttpLoggingInterceptor()
    // Platform default trust store
    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory fall back to the platform's default trusted certificate
    // authorities.
    trustManagerFactory.init(null as KeyStore?)
    val trustManagers = trustManagerFactory.trustManagers

    val sslContext = SSLContext.getInstance("SSL")
    // Null key managers mean the client presents no certificate of its own.
    sslContext.init(null, trustManagers, java.security.SecureRandom())
    val sslSocketFactory = sslContext.socketFactory
    interceptor.level = HttpLoggingInterceptor.Level.BODY
    // callTimeout limits the whole call to 30 s, so an upload still stops at 30 s even though
    // writeTimeout allows 2 minutes.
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
 * reified lets T::class.java be read at runtime. Each call builds a new Retrofit for the same base
 * URL.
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
 * Only TLS 1.2 with these three AES-128-GCM suites is offered. A server that accepts none of them
 * fails the handshake.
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
 * A factory returns a new instance on every get. A single keeps one instance for the app's
 * lifetime.
 */
val appModule = module {
    factory(definition = AuthRepositoryProvider(this))

    factory(definition = HistoryRepositoryProvider(this))

    factory(definition = SharedPreferencesProvider(this))

    factory(definition = OkHttpClientProvider(this))

    // Because ApiService is a single, the OkHttpClient factory is resolved once and every
    // repository shares that client.
    single(definition = ApiServiceProvider(this))

    factory(definition = RefferalRepositoryProvider(this))

    factory(definition = NewIntercityViewModelProvider(this))

    factory(definition = DeliveryViewModelProvider(this))

    factory(definition = RefferalViewModelProvider(this))

    factory(definition = RegistrationViewModelProvider(this))
}

val utilModule = module {
    // The cast registers the binding under SchedulerProvider so that get<SchedulerProvider>()
    // finds it.
    single { AppSchedulerProvider() as SchedulerProvider }
}


val schedulerModule = module {
    // Each request gets a fresh CompositeDisposable, so clearing one holder never disposes
    // another's subscriptions.
    factory { CompositeDisposable() }
}
