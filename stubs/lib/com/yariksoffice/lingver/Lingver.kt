// Stand-in for the Lingver library (com.yariksoffice:lingver), which no registry serves: only the
// members this project calls. Keeps the chosen locale in preferences and applies it to the
// application, to each activity as it is created, and to the context given.
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val application: Application, defaultLanguage: String) {
    private val prefs = application.getSharedPreferences("lingver_preference", Context.MODE_PRIVATE)
    private var followSystem = prefs.getBoolean(KEY_FOLLOW_SYSTEM, prefs.getString(KEY_LANGUAGE, null) == null)
    private var locale = if (followSystem) systemLocale(defaultLanguage)
        else Locale(prefs.getString(KEY_LANGUAGE, defaultLanguage)!!, prefs.getString(KEY_COUNTRY, "")!!)

    fun getLocale(): Locale = locale

    fun setLocale(context: Context, language: String, country: String = "") =
        setLocale(context, Locale(language, country))

    fun setLocale(context: Context, locale: Locale) {
        followSystem = false
        this.locale = locale
        prefs.edit().putString(KEY_LANGUAGE, locale.language).putString(KEY_COUNTRY, locale.country)
            .putBoolean(KEY_FOLLOW_SYSTEM, false).apply()
        apply(context)
    }

    fun setFollowSystemLocale(context: Context) {
        followSystem = true
        locale = systemLocale(locale.language)
        prefs.edit().putBoolean(KEY_FOLLOW_SYSTEM, true).apply()
        apply(context)
    }

    private fun systemLocale(fallback: String): Locale =
        application.resources.configuration.locales.get(0) ?: Locale(fallback)

    @Suppress("DEPRECATION")
    private fun apply(context: Context) {
        Locale.setDefault(locale)
        for (resources in listOf(application.resources, context.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        private const val KEY_COUNTRY = "country"
        private const val KEY_FOLLOW_SYSTEM = "follow_system_locale"
        private var instance: Lingver? = null

        fun getInstance(): Lingver = instance ?: error("Lingver.init was not called")

        fun init(application: Application, defaultLanguage: String): Lingver {
            val lingver = Lingver(application, defaultLanguage)
            instance = lingver
            lingver.apply(application)
            // Only activity creation is hooked here, whereas Lingver also reapplies the locale on
            // configuration changes, so in this stub a rotation or a change of the system language
            // is not followed.
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = lingver.apply(activity)
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return lingver
        }
    }
}
