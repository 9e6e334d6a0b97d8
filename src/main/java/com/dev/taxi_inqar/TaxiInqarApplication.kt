package com.dev.taxi_inqar

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.Resources
import com.dev.taxi_inqar.di.appModule
import com.dev.taxi_inqar.di.schedulerModule
import com.dev.taxi_inqar.di.utilModule
import com.gappscorp.connectivity.Connectivity
import com.yariksoffice.lingver.Lingver
import org.koin.android.ext.android.startKoin

/**
 * Starts the Koin graph, the app locale, the connectivity listener and the push channel, and
 * gives code without a Context the app's resources.
 */
class TaxiInqarApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin(this, listOf(appModule, utilModule, schedulerModule))
        Lingver.init(this, "ru")
        Connectivity.init(this)
        // FirebaseMessagingServiceNew posts its notifications on the channel named after the package.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(packageName, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        )
    }

    companion object {
        lateinit var instance: TaxiInqarApplication

        val resourses: Resources
            @JvmName("resoursesValue") get() = instance.resources

        fun getResourses(): Resources = instance.resources
    }
}
