/*
 * Tests the launch path and the MainScreenActivity hub. splash() builds SplashActivity, advances
 * the main looper one second and returns the intent it started. That intent is used to check
 * routing by the stored sign-in and block flag, and to follow a settings reload from settings
 * through the splash back to settings. openSettings signs in and picks settings from the drawer,
 * and the settings tests read synthetic views on its fragment. The hub tests check the greeting,
 * the requests sent on opening, where each tile leads, and when the hub forwards to MainActivity
 * at once.
 */
package com.dev.taxi_inqar.mainui

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import backend.User
import backend.Order
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.BlockedActivity
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.SplashActivity
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.mainscreen.MainScreenActivity
import com.dev.taxi_inqar.ui.moneyhelp.MoneyHelpActivity
import com.dev.taxi_inqar.ui.qr.QrCodeActivity
import com.dev.taxi_inqar.ui.settings.SettingsFragment
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.dev.taxi_inqar.ui.to_gis.MapGisActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.waitFor
import com.google.android.material.navigation.NavigationView
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.fragment_settings.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndHubTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    /** MainActivity of [user], on the settings picked in its drawer. */
    private fun openSettings(user: User): MainActivity {
        signIn(user)
        // apply returns the activity itself once settings has been picked.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { pick(R.id.nav_setting) }
    }

    /** Starts the splash as the launcher does and returns the screen it opened after its delay. */
    private fun splash(intent: Intent = Intent(app, SplashActivity::class.java)): Intent {
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // idleFor advances the main looper's clock by one second and runs what falls due. The
        // splash's delayed step must fall within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This is null if the splash started nothing within the second. A caller's component!!
        // then fails.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun splashRoutesByTheStoredSignIn() {
        // Each call builds a new splash. With no sign-in it opens AuthActivity, and once signed in
        // it opens the hub.
        assertEquals(AuthActivity::class.java.name, splash().component!!.className)
        signIn(backend.db.users[0])
        assertEquals(MainScreenActivity::class.java.name, splash().component!!.className)
        LocalData(app).isBlocked = true
        // The stored block flag takes priority over a valid sign-in.
        assertEquals(BlockedActivity::class.java.name, splash().component!!.className)
    }

    @Test
    fun settingsReloadThroughTheSplashReturnsToSettings() {
        val main = openSettings(backend.db.users[1])
        val settings = main.screen as SettingsFragment
        // The switch stores "true" as the lock state and reloads the app by starting
        // SplashActivity.
        settings.requireView().switchTurningSwitch.performClick()
        assertEquals("true", LocalData(app).getActiveLockState())
        val reload = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, reload.component!!.className)

        // The reload intent is handed to the splash, which this time forwards to MainActivity
        // rather than to the hub, as a plain launch does.
        val next = splash(reload)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val reopened = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The reopened shell must show settings again and carry FLAG_KEEP_SCREEN_ON on its window.
        assertTrue(reopened.screen is SettingsFragment)
        assertTrue(reopened.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun driversMixedOrderSwitchAndLanguageAreKept() {
        val main = openSettings(backend.db.users[1])
        val view = (main.screen as SettingsFragment).requireView()
        // For a driver the mixed-order switch starts checked. The version line joins the two
        // string resources with one space.
        assertTrue(view.switchTurningFilter.isChecked)
        assertEquals("${app.getString(R.string.version)} ${app.getString(R.string.app_version_name)}", view.tvAppVersionName.text.toString())
        view.switchTurningFilter.performClick()
        // Turning the switch off stores the string "false", not a boolean.
        waitFor { LocalData(app).getMixedOrderStatus() == "false" }

        view.tvLangEn.performClick()
        // The language change is applied through posted work, so the main looper is idled before
        // the locale is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", Lingver.getInstance().getLocale().language)
        assertEquals("en", LocalData(app).getActiveLangValue())
        val restart = shadowOf(main).nextStartedActivity
        // The restart asks for the settings screen through the "fragment_tag" extra.
        assertEquals("settings", restart.getStringExtra("fragment_tag"))
        // The restarted shell shows the settings and its drawer in the chosen language.
        val reopened = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("Log out", (reopened.screen as SettingsFragment).requireView().tvLogout.text.toString())
        assertEquals("Settings", reopened.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_setting).title.toString())
    }

    @Test
    fun logoutFromSettingsClearsTheSignIn() {
        val main = openSettings(backend.db.users[0])
        val view = (main.screen as SettingsFragment).requireView()
        // A passenger does not get the mixed-order switch.
        assertEquals(android.view.View.GONE, view.switchTurningFilter.visibility)
        view.tvLogout.performClick()
        // Logout only proceeds after btnYes is clicked in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById<android.widget.Button>(R.id.btnYes).performClick()
        assertEquals("", LocalData(app).getToken())
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun hubGreetsAndItsTilesOpenTheServices() {
        signIn(backend.db.users[0])
        val hub = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val greeting = hub.findViewById<TextView>(R.id.tvGreeting).text.toString()
        // Only the ending, with the passenger's name, is checked.
        assertTrue(greeting, greeting.endsWith(", Айгерим Пассажир!"))
        // The install referrer (the host's service) answers what it answers here; the hub passes it on.
        waitFor { backend.requests.any { it.requestUrl!!.encodedPath == "/v2/referral/set-referer-code" } }
        // The active-order check has to be sent, and its answer handled by idling, before the
        // absence of a redirect means anything.
        waitFor { backend.requests.any { it.requestUrl!!.encodedPath == "/v1/order/active-for-passenger" } }
        shadowOf(Looper.getMainLooper()).idle()
        // No active order: the hub stays.
        assertNull(shadowOf(hub).nextStartedActivity)
        // Each click is checked right away, so the queue holds exactly the one intent from that
        // tile when nextStartedActivity takes it.
        for ((tile, screen) in listOf(R.id.imageView17 to QrCodeActivity::class.java, R.id.ivDelivery to ShopActivity::class.java,
                R.id.ivTaxi to MainActivity::class.java, R.id.ivQr to MapGisActivity::class.java, R.id.ivOnlineLoan to MoneyHelpActivity::class.java)) {
            hub.findViewById<ImageView>(tile).performClick()
            assertEquals(screen.name, shadowOf(hub).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun hubOpensTheRideScreenForAnActiveOrderAndForDrivers() {
        val passenger = backend.db.users[0]
        signIn(passenger)
        // The order is added to backend.db.orders before the hub is built, so the hub's
        // active-order check finds it.
        backend.db.orders.orders.add(Order(1, passenger.id, "Бухар-Жырау 1", "Аэропорт", "", "", 900, "", "in_city"))
        val hub = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        // peek waits for the redirect without taking it off the queue. The next line then takes
        // and checks it.
        waitFor { shadowOf(hub).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        signIn(backend.db.users[1])
        val driverHub = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        // For a driver the hub forwards to MainActivity during setup itself, without waiting for
        // any request.
        assertEquals(MainActivity::class.java.name, shadowOf(driverHub).nextStartedActivity.component!!.className)
    }
}
