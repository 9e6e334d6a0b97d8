/*
 * Robolectric tests that drive MainActivity, the drawer shell, against a Backend started before
 * each test. Each test signs in a user from backend.db.users and builds the activity. It then acts
 * through the drawer with pick, through header views or through a "fragment_tag" intent extra. The
 * checks read the fragment given by screen, values stored in LocalData, requests the backend
 * recorded, or the next activity Robolectric captured. users[0] is signed in where the passenger
 * menu is expected, and users[1] where the driver menu is.
 */
package com.dev.taxi_inqar.mainui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import backend.Backend
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryTabs
import com.dev.taxi_inqar.ui.history_driver.HistoryDriverTabs
import com.dev.taxi_inqar.ui.intercity.driver.IntercityDriversTabs
import com.dev.taxi_inqar.ui.intercity.driver.createrequest.DriverCreateRequestFragment
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.ui.new_design.user_rules.TermsOfUseFragment
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.ui.referral.ReferralFragment
import com.dev.taxi_inqar.ui.settings.SettingsFragment
import com.dev.taxi_inqar.ui.socket.SocketFragment
import com.dev.taxi_inqar.ui.support.SupportTabs
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    /**
     * This getter calls RuntimeEnvironment.getApplication() on every access instead of storing the
     * result, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Every test reads backend.db and backend.requests from this instance, so it has to exist
        // before any sign-in or activity.
        backend = Backend.start()
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The
     * default intent has no extras; namedScreensOpenFromTheirTags passes "fragment_tag" to choose
     * the first screen.
     */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun drawerShowsTheUserAndOpensThisAreasScreens() {
        // The city and rating are set on the value signIn returns before the activity is built,
        // because the header reads them at creation. The name and phone come from the users[1]
        // record.
        signIn(backend.db.users[1]).apply { setCity("Караганда"); setRating("4.9") }
        val activity = main()
        val header = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Ерлан Водитель", header.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("7022222222", header.findViewById<TextView>(R.id.tvPhone).text.toString())
        assertEquals("4.9", header.findViewById<TextView>(R.id.tvRating).text.toString())
        assertEquals("Караганда", header.findViewById<TextView>(R.id.tvCity).text.toString())

        // pick selects a drawer item and screen returns the fragment shown afterwards. Each pick
        // replaces the previous screen, so the checks must follow the pick order.
        activity.pick(R.id.nav_referral)
        assertTrue(activity.screen is ReferralFragment)
        activity.pick(R.id.nav_socket)
        assertTrue(activity.screen is SocketFragment)
        activity.pick(R.id.nav_setting)
        assertTrue(activity.screen is SettingsFragment)
        activity.pick(R.id.nav_help)
        assertTrue(activity.screen is SupportTabs)
        activity.pick(R.id.nav_using_conditions)
        assertTrue(activity.screen is TermsOfUseFragment)
        // The toolbar is hidden for the terms screen and shown again when the next pick is
        // settings. This shows that visibility is set on every pick, not once.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbarMain).visibility)
        activity.pick(R.id.nav_setting)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarMain).visibility)
        activity.pick(R.id.nav_own_cabinet)
        // The cabinet opens as a separate activity rather than a fragment. nextStartedActivity
        // takes the intent off Robolectric's queue, so a second read would not see it.
        assertEquals(OwnCabinetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerItemsFollowTheRole() {
        // Signed in as users[0], the passenger, the driver-only items are hidden and nav_order_car
        // is shown.
        signIn(backend.db.users[0])
        val menu = main().findViewById<NavigationView>(R.id.nav_view).menu
        for (id in listOf(R.id.nav_orders, R.id.nav_own_cabinet, R.id.nav_delivery, R.id.nav_referral, R.id.nav_driver_profile, R.id.nav_history_rides_driver))
            assertFalse(menu.findItem(id).isVisible)
        assertTrue(menu.findItem(R.id.nav_order_car).isVisible)
        // The mode item's title names the mode the user would switch to: driver_mode for a
        // passenger here, and passenger_mode for the driver below.
        assertEquals(app.getString(R.string.driver_mode), menu.findItem(R.id.nav_driver_mode).title)

        // Signing in again replaces the stored sign-in before a second MainActivity is built. The
        // menu of that second activity is built from the driver's role.
        signIn(backend.db.users[1])
        val driverMenu = main().findViewById<NavigationView>(R.id.nav_view).menu
        for (id in listOf(R.id.nav_order_car, R.id.nav_profile, R.id.nav_intercity_pas, R.id.nav_history_rides))
            assertFalse(driverMenu.findItem(id).isVisible)
        assertTrue(driverMenu.findItem(R.id.nav_own_cabinet).isVisible)
        assertEquals(app.getString(R.string.passenger_mode), driverMenu.findItem(R.id.nav_driver_mode).title)
    }

    @Test
    fun driverSwitchesToPassengerAndTheScreenRestarts() {
        val driver = backend.db.users[1]
        signIn(driver)
        val activity = main()
        activity.pick(R.id.nav_driver_mode)
        // The mode switch goes through the backend, so the stored role is polled until it reads
        // "passenger" instead of being checked right after the pick.
        waitFor { LocalData(app).getRole() == "passenger" }
        assertFalse(driver.modeDriver)
        // The last request to /v1/user/update is the one the switch sent. It must carry id "2" for
        // users[1], and the backend record's modeDriver must already be false.
        val request = backend.requests.last { it.requestUrl!!.encodedPath == "/v1/user/update" }
        assertEquals("2", request.requestUrl!!.queryParameter("id"))
        // On a mode change the shell finishes and starts a new MainActivity, so the drawer is
        // rebuilt for the new role.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun passengerWithoutDriverAccountIsToldSo() {
        val passenger = backend.db.users[0]
        signIn(passenger)
        val activity = main()
        (activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_driver_mode).actionView as Switch).isChecked = true
        // The refusal dialog appears only after the server answers, so the test waits until the
        // latest dialog is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.driver_switch_error),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAttention).text.toString())
        // A refused switch leaves the stored role and the backend's modeDriver unchanged.
        assertEquals("passenger", LocalData(app).getRole())
        assertFalse(passenger.modeDriver)
    }

    @Test
    fun driversCarIsCachedFromTheServer() {
        signIn(backend.db.users[1])
        main()
        // For a driver, the shell fetches the car on start and caches it in LocalData. The model
        // is polled and the registration number is checked once the model has arrived.
        waitFor { LocalData(app).getCarModel() == "Toyota Camry" }
        assertEquals("123ABC09", LocalData(app).getCarNumberRegister())
    }

    @Test
    fun logoutFromTheDrawerClearsTheSignIn() {
        signIn(backend.db.users[0])
        val activity = main()
        activity.pick(R.id.nav_exit)
        // Logging out empties the token and resets the user id to 0.
        assertEquals("", LocalData(app).getToken())
        assertEquals(0, LocalData(app).getUserId())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        // The intent must carry FLAG_ACTIVITY_CLEAR_TASK, so AuthActivity starts a new task and
        // the shell is not left underneath it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun cityChosenFromTheHeaderIsSavedAndTheShellReopens() {
        val passenger = backend.db.users[0]
        signIn(passenger)
        val activity = main()
        // Clicking the header city stores "main" as the activity to return to before
        // CountryActivity is opened.
        activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.tvCity).performClick()
        assertEquals("main", LocalData(app).getWhichActivity())
        // Robolectric records started activities but does not launch them, so CountryActivity is
        // built from the captured intent.
        val countries = Robolectric.buildActivity(CountryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // list() looks the RecyclerView up again on each call, so it sees whatever fragment
        // countryContainer holds after a click.
        fun list() = countries.supportFragmentManager.findFragmentById(R.id.countryContainer)!!.requireView()
            .findViewById<RecyclerView>(R.id.rvCountries)
        // pickRow waits until some bound row shows name, treating a null adapter as 0 items. It
        // then clicks the first matching row and idles the main looper so the click's posted work
        // runs.
        fun pickRow(name: String) {
            waitFor { (0 until (list().adapter?.itemCount ?: 0)).any { list().findViewHolderForAdapterPosition(it)?.itemView
                ?.findViewById<TextView>(R.id.tvName)?.text?.toString() == name } }
            (0 until list().adapter!!.itemCount).map { list().findViewHolderForAdapterPosition(it)!!.itemView }
                .first { it.findViewById<TextView>(R.id.tvName).text.toString() == name }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A region is picked first and then a city inside it, so pickRow is called twice.
        pickRow("Акмолинская область")
        pickRow("Астана")
        // Choosing Астана must set the backend user's cityId to 3, and the city name must be
        // cached locally.
        waitFor { passenger.cityId == 3 }
        assertEquals("Астана", LocalData(app).getCity())
        // generateSequence drains the captured intents until nextStartedActivity returns null, and
        // any stops at the first MainActivity. The check passes wherever the reopening intent sits
        // in the queue.
        waitFor { generateSequence { shadowOf(countries).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } }
    }

    @Test
    fun namedScreensOpenFromTheirTags() {
        signIn(backend.db.users[1])
        // A new MainActivity is built for each tag and class pair, all under the same driver
        // sign-in.
        for ((tag, screen) in listOf("delivery" to DeliveryTabs::class.java, "history_driver" to HistoryDriverTabs::class.java,
                "intercity_driver_from" to DriverCreateRequestFragment::class.java, "intercity_driver_list_to" to IntercityDriversTabs::class.java,
                "settings" to SettingsFragment::class.java))
            // The tag is the assertion message, so a failure names the pair that did not match.
            assertEquals(tag, screen, main(Intent(app, MainActivity::class.java).putExtra("fragment_tag", tag)).screen!!.javaClass)
    }
}
