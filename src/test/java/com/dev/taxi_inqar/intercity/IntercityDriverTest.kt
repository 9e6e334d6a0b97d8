/*
 * Robolectric tests that drive a signed-in driver through MainActivity's intercity screens against
 * a Backend held by each test instance. The screens covered are the filtered passenger-request
 * list, the other drivers' travel tab, the offer form and the history tab. Each test seeds rides
 * or call logs straight into backend.db and opens MainActivity with a fragment tag. It then polls
 * with waitFor on row counts, view visibility or request counts, and checks the records the app
 * sent or changed and the values it stored in LocalData. Tests that expect a reload from a socket
 * push first call socketOpen, so that the load the socket's opening brings is already counted
 * before the push is sent.
 */
package com.dev.taxi_inqar.intercity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import backend.CallLog
import backend.RideCompanion
import backend.User
import backend.intercity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.intercity.driver.IntercityDriversTabs
import com.dev.taxi_inqar.ui.intercity.driver.createrequest.DriverCreateRequestFragment
import com.dev.taxi_inqar.ui.intercity.driver.driverhistory.DriverIntercityHistoryFragment
import com.dev.taxi_inqar.ui.intercity.driver.driverslist.DriversListOrderFragment
import com.dev.taxi_inqar.ui.intercity.driver.passengerlist.IntercityPassOrderListFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.page
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The driver's intercity screens (drawer nav_intercity_driver, nav_driver_request). */
@RunWith(RobolectricTestRunner::class)
class IntercityDriverTest {
    /**
     * JUnit 4 builds a new test-class instance for every test method, so each test gets its own
     * Backend and its own seeded data.
     */
    private val backend = Backend.start()
    /**
     * The first seeded user who is not in driver mode; first throws if the seed has none.
     */
    private val passenger = backend.db.users.first { !it.modeDriver }
    /**
     * The first seeded user in driver mode, who is the one signed in before each test.
     */
    private val driver = backend.db.users.first { it.modeDriver }
    /**
     * Filled from signIn's return value; tests write to it to preset picked cities and read it to
     * check what the screens stored.
     */
    private lateinit var local: LocalData

    @Before
    fun signInDriver() {
        // Runs before every test, so openMain always finds the driver signed in.
        local = signIn(driver)
    }

    /** Lets the socket open and the reload on its opening land, so that what follows comes from a push. */
    private fun socketOpen(path: String, reloads: Int) =
        waitFor { backend.sockets.containsKey(driver.id) && backend.calls(path) >= reloads }

    /** Picks Караганда in the city pick the field opened; the pick returns to MainActivity. */
    private fun pickKaraganda(opened: Intent): ActivityController<MainActivity> {
        // Replays the Intent that the filter field started, so CountryActivity gets the same
        // extras the app sent.
        val country = Robolectric.buildActivity(CountryActivity::class.java, opened).setup().get()
        // Looked up anew on each call, so it follows whatever fragment countryContainer holds
        // after the region is clicked.
        fun rows() = country.supportFragmentManager.findFragmentById(R.id.countryContainer)!!.list(R.id.rvCountries)
        rows().click(2) // regions come by name: Карагандинская область is the third
        // After the region click the list shows that region's two cities; row 0 is Караганда, as
        // the filter assertion in the caller confirms.
        waitFor { rows().rowCount() == 2 }
        rows().click(0)
        // The city pick starts MainActivity instead of returning a result, so that started Intent
        // is the one the new MainActivity must be built from.
        val back = shadowOf(country).nextStartedActivity
        // idle drains the main looper so that the fragment transactions and first loads the pick
        // triggers have run before the caller inspects the screen.
        return Robolectric.buildActivity(MainActivity::class.java, back).setup().also { idle() }
    }

    @Test
    fun passengersRequestsAreFilteredAndReloadedOnASocketEvent() {
        // Two requests with different origins; only the Караганда one should pass the filter.
        backend.ride(1, passenger, "Караганда", "Астана")
        backend.ride(1, passenger, "Темиртау", "Астана")
        val tabs = openMain("intercity_driver_filter_from").get()
        // Tapping the filter field starts the city picker, captured next as the tabs activity's
        // next started activity.
        tabs.page(IntercityPassOrderListFragment::class.java).click(R.id.edFilterFrom)
        val activity = pickKaraganda(shadowOf(tabs).nextStartedActivity).get()
        assertEquals("Караганда", local.intercityFilterAddressFrom)
        val list = activity.page(IntercityPassOrderListFragment::class.java).list(R.id.rvPassengersList)
        // One row, because the Темиртау request is filtered out.
        waitFor { list.rowCount() == 1 }
        // The last passengers-ride request is the one sent after the pick; the check shows that
        // the filter goes to the server as location_from rather than being applied on the device.
        val asked = backend.requests.last { it.path!!.contains("v1/ride/passengers-ride") }.requestUrl!!
        assertEquals("Караганда", asked.queryParameter("location_from"))

        // Two loads so far, one after the pick and one when the socket opens; waiting for both
        // means the next row can only come from the push.
        socketOpen("v1/ride/passengers-ride", 2)
        // Added only to backend storage, so the list can see it only after a reload.
        backend.ride(1, passenger, "Караганда", "Балхаш")
        // The push returns a Boolean; asserting true checks that it reached the driver's socket.
        assertTrue(backend.push(driver.id, "event_new_ride", mapOf("ride_id" to 3)))
        // Two rows: the new Караганда→Балхаш request joins the earlier one, and Темиртау stays
        // filtered out.
        waitFor { list.rowCount() == 2 }
    }

    @Test
    fun listsSayWhenTheyAreEmptyOrUnreachable() {
        val activity = openMain("intercity_driver_filter_from").get()
        val passengers = activity.page(IntercityPassOrderListFragment::class.java)
        val drivers = activity.page(DriversListOrderFragment::class.java)
        // For each tab, returns the empty-state text with its visibility and the spinner's
        // visibility, so the states of both tabs compare as Triples.
        fun shown() = listOf(passengers to listOf(R.id.tvIntercityOrders, R.id.progressBarPassOrderList),
            drivers to listOf(R.id.tvNoIntercityDrivers, R.id.pbPassDriverList)).map { (page, ids) ->
            val (message, spinner) = ids.map { page.requireView().findViewById<View>(it) }
            Triple((message as TextView).text.toString(), message.visibility, spinner.visibility)
        }
        settle()
        // Nothing is seeded, so once loading finishes the passenger tab shows no_orders and hides
        // its spinner.
        assertEquals(Triple(activity.getString(R.string.no_orders), View.VISIBLE, View.GONE), shown()[0])

        // From here on, every GET to either list endpoint answers with a 500.
        listOf("v1/ride/passengers-ride", "v1/ride/drivers-ride").forEach { backend.on("GET", it) { Backend.error(500, "Ошибка сервера") } }
        // Clearing the destination makes each tab reload, and that reload now meets the 500.
        passengers.click(R.id.tvClearDestination)
        drivers.click(R.id.tvClearDestination)
        settle()
        val failed = Triple(activity.getString(R.string.no_connection_available), View.VISIBLE, View.GONE)
        // Both tabs end up showing the no-connection text with their spinners hidden.
        assertEquals(listOf(failed, failed), shown())
    }

    @Test
    fun pullToRefreshKeepsThePickedDate() {
        val page = openMain("intercity_driver_filter_from").get().page(IntercityPassOrderListFragment::class.java)
        settle()
        page.click(R.id.edDateIntercity)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 2, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val layout = page.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
        // Snapshot taken so that only requests made after the pull are searched.
        val before = backend.requests.size
        pull(layout)
        fun asked() = backend.requests.drop(before).firstOrNull { it.path!!.contains("v1/ride/passengers-ride") }
        waitFor { asked() != null }
        // The reload carries the picked date as date_start in year-month-day form; month index 2
        // becomes 03.
        assertEquals("2031-03-05", asked()!!.requestUrl!!.queryParameter("date_start"))
    }

    @Test
    fun callingAPassengerLogsTheContact() {
        // The driver's own offer (creator 2); the travel tab finding it is what sets
        // intercityDriverRide.
        backend.ride(2, driver, "Караганда", "Астана")
        val request = backend.ride(1, passenger, "Караганда", "Астана")
        val controller = openMain("intercity_driver_filter_from")
        // The travel tab finds the driver's own ride, which lets them call.
        waitFor { local.intercityDriverRide == "true" }
        // With an own ride in place, tapping a passenger row starts the dialer instead of showing
        // a toast.
        controller.get().page(IntercityPassOrderListFragment::class.java).list(R.id.rvPassengersList).click(0)
        val dial = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${passenger.phone}", dial.dataString)

        // Pausing and resuming stands in for returning from the dialer; after the resume a dialog
        // asking about the contact is the latest one shown.
        controller.pause().resume()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        waitFor { backend.db.intercity.calls.isNotEmpty() }
        // The call log is keyed by the passenger's request id.
        assertEquals(request.id, backend.db.intercity.calls.single().rideId)
    }

    @Test
    fun ownRequestAndNoOwnRideAllowNoCall() {
        // A request (creator 1), not an offer, so the driver has no ride of their own.
        backend.ride(1, driver, "Караганда", "Астана")
        backend.ride(1, passenger, "Темиртау", "Астана")
        val activity = openMain("intercity_driver_filter_from").get()
        val list = activity.page(IntercityPassOrderListFragment::class.java).list(R.id.rvPassengersList)
        // Both requests are listed; row 0 is the driver's own.
        waitFor { list.rowCount() == 2 }
        list.click(0)
        assertEquals("Это ваш заказ", ShadowToast.getTextOfLatestToast())

        // Tapping someone else's request without an own ride shows a toast and a dialog and starts
        // no dialer.
        list.click(1)
        assertEquals(activity.getString(R.string.before_call_must_create_request), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // Accepting that dialog replaces the container with the offer form.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_fragment) is DriverCreateRequestFragment)
    }

    @Test
    fun otherDriversRidesAreListedAndReloadedOnASocketEvent() {
        // A second driver whose offers (creator 2) the signed-in driver's travel tab lists.
        val other = User(3, "Асхат Водитель", "7033333333", "333333", "token-driver-3", modeDriver = true, driverId = 3)
        backend.db.users.add(other)
        backend.ride(2, other, "Караганда", "Астана")
        val activity = openMain("intercity_driver_filter_from").get()
        val list = activity.page(DriversListOrderFragment::class.java).list(R.id.rvDrivesList)
        // One row, because the signed-in driver has no offer of their own.
        waitFor { list.rowCount() == 1 }

        // The travel tab loads its list when the socket opens.
        socketOpen("v1/ride/drivers-ride", 1)
        backend.ride(2, other, "Караганда", "Балхаш")
        // The push's return value is not checked here; the assertion that follows relies on the
        // reload alone.
        backend.push(driver.id, "event_new_ride", mapOf("ride_id" to 2))
        waitFor { list.rowCount() == 2 }
    }

    @Test
    fun driverPostsARideOffer() {
        // Cities preset as a city pick would leave them, so the form needs only date, time, price
        // and comment.
        local.intercityFrom = "Караганда"
        local.intercityTo = "Астана"
        val activity = openMain("intercity_driver_from").get()
        val form = activity.page(DriverCreateRequestFragment::class.java)
        // With no active ride the screen stops loading and offers the form.
        waitFor { backend.calls("v1/ride/active-for-driver") == 1 }
        assertEquals(View.GONE, form.requireView().findViewById<View>(R.id.pbDriverCreateOrderIntercity).visibility)

        form.click(R.id.edDateIntercity)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 2, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        form.click(R.id.edTimeIntercity)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        form.requireView().findViewById<EditText>(R.id.edTripCostIntercity).setText("5000")
        form.requireView().findViewById<EditText>(R.id.edCommentIntercity).setText("Есть место для багажа")
        form.click(R.id.btnSubmit)

        waitFor { backend.db.intercity.rides.isNotEmpty() }
        val ride = backend.db.intercity.rides.single()
        // Creator 2 marks the saved ride as an offer.
        assertEquals(2, ride.creator)
        // The picked date (month index 2, so March) and time are combined into one string.
        assertEquals("2031-03-05 09:05:00", ride.dateStart)
        assertEquals(5000, ride.price)
        // After posting, the container switches back to the tabs screen.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container_fragment) is IntercityDriversTabs }
        // The confirmation dialog shows the entered comment.
        val created = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCreatedComment)
        assertEquals(View.VISIBLE, created.visibility)
        assertEquals("Есть место для багажа", created.text.toString())
        // The new ride's id is stored in LocalData as a string.
        assertEquals(ride.id.toString(), local.intercityDriverRideId)
    }

    /** Pulls [layout] down as a finger does: its listener runs. */
    private fun pull(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun pullToRefreshWithNoRideStopsTheSpinner() {
        val form = openMain("intercity_driver_from").get().page(DriverCreateRequestFragment::class.java)
        waitFor { backend.calls("v1/ride/active-for-driver") == 1 }
        // Set to true first, so the assertion can see that the pull cleared it.
        val layout = form.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).apply { isRefreshing = true }
        pull(layout)
        // With no active ride, the refresh handler still turns the spinner off.
        assertFalse(layout.isRefreshing)
    }

    /** A passenger's request attached to [ride], as add-companion leaves it. */
    private fun attach(ride: backend.IntercityRide) = backend.ride(1, passenger, "Караганда", "Астана", status = 2).also {
        // Links the request to the driver's ride, the other half of what joining leaves behind.
        it.rideIdOfDriver = ride.id
        // The companion row ties the passenger and the request to the ride; the form's passenger
        // list is built from it.
        ride.companions.add(RideCompanion(backend.db.intercity.nextId(), ride.id, passenger.id, it.id, "2031-03-01 10:00:00"))
    }

    @Test
    fun driverTakesTheRideOnTheWayAndCompletesIt() {
        val ride = backend.ride(2, driver, "Караганда", "Астана")
        val request = attach(ride)
        val activity = openMain("intercity_driver_from").get()
        val form = activity.page(DriverCreateRequestFragment::class.java)
        val companions = form.list(R.id.rvOfPassengers)
        // One row: the companion that attach added.
        waitFor { companions.rowCount() == 1 }
        // An active ride shows the created-ride panel instead of the form.
        assertEquals(View.VISIBLE, form.requireView().findViewById<View>(R.id.clCreatedRequest).visibility)

        // Starting the trip sets the ride's status to 2 and brings up btnDone.
        form.click(R.id.btnGoDriverIntercity)
        waitFor { form.requireView().findViewById<View>(R.id.btnDone).visibility == View.VISIBLE }
        assertEquals(2, ride.status)
        // Finishing sets both the ride and the attached request to status 3, creates one review
        // for the passenger and returns the screen to the form.
        form.click(R.id.btnDone)
        waitFor { form.requireView().findViewById<View>(R.id.clCreateRequest).visibility == View.VISIBLE }
        assertEquals(3, ride.status)
        assertEquals(3, request.status)
        assertEquals(passenger.id, backend.db.intercity.reviews.single().passengerId)
    }

    @Test
    fun driverCancelsTheRideFromTheTravelTab() {
        val ride = backend.ride(2, driver, "Караганда", "Астана")
        val request = attach(ride)
        val activity = openMain("intercity_driver_filter_from").get()
        val travel = activity.page(DriversListOrderFragment::class.java)
        // The cancel button appears only once the travel tab has found the driver's active ride.
        waitFor { travel.requireView().findViewById<View>(R.id.btnCancel).visibility == View.VISIBLE }
        travel.click(R.id.btnCancel)
        // After cancelling, the tab offers btnOrder again.
        waitFor { travel.requireView().findViewById<View>(R.id.btnOrder).visibility == View.VISIBLE }
        // The ride itself moves to status 4.
        assertEquals(4, ride.status)
        // The passenger's request is open again.
        assertEquals(5, request.status)
        // The stored ride id is cleared to an empty string.
        assertEquals("", local.intercityDriverRideId)
    }

    @Test
    fun historyListsACallAndDeletesIt() {
        val request = backend.ride(1, passenger, "Караганда", "Астана")
        // A call record for this driver against the request; the history tab lists it.
        backend.db.intercity.calls.add(CallLog(backend.db.intercity.nextId(), driver.id, request.id, "2031-03-01 10:00:00"))
        val activity = openMain("intercity_driver_filter_from").get()
        // History is the third ViewPager page; idle lets the page be created before it is looked
        // up.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        val history = activity.page(DriverIntercityHistoryFragment::class.java)
        val list = history.list(R.id.rvDriverHistoryIntercity)
        // The test waits for a bound view holder rather than a count, because the next step needs
        // the item's view.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // The options icon opens a dialog that holds the delete action.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivOption).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        // Passes only when the record is removed on the server and the empty-state text is shown.
        waitFor { backend.db.intercity.calls.isEmpty() && history.requireView().findViewById<View>(R.id.tvNoTrips).visibility == View.VISIBLE }
    }
}
