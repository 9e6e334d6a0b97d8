/*
 * Robolectric tests of a signed-in passenger's intercity screens in MainActivity, each against its
 * own Backend. The covered flows are calling a driver and joining the ride, posting a request,
 * cancelling an open one, seeing the attached driver, and finishing the trip with a rating. Tests
 * seed offers (creator 2) and requests (creator 1) with Backend.ride and link them by hand where
 * needed. They open MainActivity at intercity_passenger_from, poll with waitFor until the screen
 * reflects the data, and then check the changed backend records and the LocalData values.
 */
package com.dev.taxi_inqar.intercity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.IntercityRide
import backend.RideCompanion
import backend.intercity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.intercity.passenger.driverlist.IntercityPassengerDriversListFragment
import com.dev.taxi_inqar.ui.intercity.passenger.passengerorder.IntercityPassengerOrderFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.page
import com.dev.taxi_inqar.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The passenger's intercity screens (drawer nav_intercity_pas). */
@RunWith(RobolectricTestRunner::class)
class IntercityPassengerTest {
    /**
     * A fresh Backend for each test, since JUnit 4 makes a new instance per test method.
     */
    private val backend = Backend.start()
    /**
     * The passenger who signs in; both lookups throw if the seed has no user of that kind.
     */
    private val passenger = backend.db.users.first { !it.modeDriver }
    private val driver = backend.db.users.first { it.modeDriver }
    private lateinit var local: LocalData

    @Before
    fun signInPassenger() {
        // The LocalData returned here is what tests read to see which ride the screens stored.
        local = signIn(passenger)
    }

    @Test
    fun passengerCallsADriverAndJoinsTheRide() {
        // The driver's offer that the drivers-list page shows.
        val ride = backend.ride(2, driver, "Караганда", "Астана")
        // The passenger's open request; the order tab finding it sets intercityPassengerRide,
        // without which calling is refused.
        val request = backend.ride(1, passenger, "Караганда", "Астана")
        val controller = openMain("intercity_passenger_from")
        // The order tab finds the open request, which lets the passenger call.
        waitFor { local.intercityPassengerRide == "true" }
        // The drivers list is the second ViewPager page; idle lets it be created.
        controller.get().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
        val page = controller.get().page(IntercityPassengerDriversListFragment::class.java)
        val list = page.list(R.id.rvDrivesList)
        waitFor { list.rowCount() == 1 }
        // Tapping the driver's row dials the driver's phone.
        list.click(0)
        val dial = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${driver.phone}", dial.dataString)

        // Returning from the dialer brings up a dialog asking whether the passenger agreed with
        // the driver.
        controller.pause().resume()
        val agreed = ShadowDialog.getLatestDialog()
        assertEquals(controller.get().getString(R.string.passenger_agreed_driver), agreed.findViewById<TextView>(R.id.tvDialog).text.toString())
        // Confirming attaches the request to the ride; the toast that starts with
        // attached_to_driver marks the end of that work.
        agreed.findViewById<View>(R.id.btnYes).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith(controller.get().getString(R.string.attached_to_driver)) == true }
        // Joining leaves the request at status 2, linked to the ride, with the passenger added as
        // a companion.
        assertEquals(2, request.status)
        assertEquals(ride.id, request.rideIdOfDriver)
        assertEquals(passenger.id, ride.companions.single().userId)
        // This call log is keyed by the driver's ride id.
        assertEquals(ride.id, backend.db.intercity.calls.single().rideId)
        // The request's id is stored as a string.
        assertEquals(request.id.toString(), local.intercityPassengerRideId)
    }

    /**
     * Opens MainActivity at the passenger's start tag and returns its order page.
     */
    private fun orderTab(): IntercityPassengerOrderFragment {
        val activity = openMain("intercity_passenger_from").get()
        return activity.page(IntercityPassengerOrderFragment::class.java)
    }

    private fun IntercityPassengerOrderFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun passengerPostsARideRequest() {
        local.intercityFrom = "Караганда"
        local.intercityTo = "Астана"
        val tab = orderTab()
        // No active request: the form comes filled with the picked cities.
        waitFor { tab.requireView().findViewById<EditText>(R.id.edCityFromIntercity).text.toString() == "Караганда" }
        tab.click(R.id.edDateIntercityPsngrOrder)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 2, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tab.click(R.id.edTimeIntercity)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tab.requireView().findViewById<EditText>(R.id.edTripCostIntercity).setText("4000")
        tab.requireView().findViewById<EditText>(R.id.edCommentIntercity).setText("Двое с детьми")
        tab.click(R.id.btnOrderIntercityRide)

        // Waits both for the saved ride and for the tab to switch to the created-request panel.
        waitFor { backend.db.intercity.rides.isNotEmpty() && tab.shown(R.id.clCreatedPassengerRide) }
        val ride = backend.db.intercity.rides.single()
        // Creator 1 marks the saved ride as a passenger request.
        assertEquals(1, ride.creator)
        // The picked date and the time 9:05 are combined into one string.
        assertEquals("2031-03-05 09:05:00", ride.dateStart)
        assertEquals(ride.id.toString(), local.intercityPassengerRideId)
        val created = ShadowDialog.getLatestDialog()
        // The confirmation dialog shows the time as hours and minutes, 09:05.
        assertEquals("09:05", created.findViewById<TextView>(R.id.tvCreatedTime).text.toString())
        assertEquals(View.VISIBLE, created.findViewById<View>(R.id.tvCreatedComment).visibility)
    }

    @Test
    fun openRequestShowsNoDriverAndCanBeCancelled() {
        val request = backend.ride(1, passenger, "Караганда", "Астана")
        val tab = orderTab()
        // A seeded open request shows the created-request panel.
        waitFor { tab.shown(R.id.clCreatedPassengerRide) }
        // No driver is shown, since the request has no rideIdOfDriver.
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.attached_driver).visibility)
        tab.click(R.id.btnCancel)
        // Cancelling brings the form's scroll view back.
        waitFor { tab.shown(R.id.scrollView) }
        // The request is set to status 4, and the flag that allowed calls turns to "false".
        assertEquals(4, request.status)
        assertEquals("false", local.intercityPassengerRide)
    }

    /** A request of the passenger's attached to the driver's ride. */
    private fun attachedRequest(): Pair<IntercityRide, IntercityRide> {
        // Builds by hand the state that joining leaves: a request at status 2, linked to the ride
        // by rideIdOfDriver and listed among its companions.
        val ride = backend.ride(2, driver, "Караганда", "Астана")
        val request = backend.ride(1, passenger, "Караганда", "Астана", status = 2).also { it.rideIdOfDriver = ride.id }
        ride.companions.add(RideCompanion(backend.db.intercity.nextId(), ride.id, passenger.id, request.id, "2031-03-01 10:00:00"))
        // Returns the driver's ride first and the passenger's request second.
        return ride to request
    }

    @Test
    fun attachedRequestShowsItsDriverToCall() {
        val (ride, _) = attachedRequest()
        val tab = orderTab()
        waitFor { tab.shown(R.id.attached_driver) }
        // The attached panel shows the name of the driver who owns the linked ride.
        assertEquals(driver.fio, tab.requireView().findViewById<TextView>(R.id.tvDriverName).text.toString())
        // The linked ride's id is stored as a string in rideIdFromDriver.
        assertEquals(ride.id.toString(), local.rideIdFromDriver)
        tab.click(R.id.ivCall)
        // The call icon dials that driver's phone.
        assertEquals("tel:${driver.phone}", shadowOf(tab.requireActivity()).nextStartedActivity.dataString)
    }

    @Test
    fun passengerEndsTheRideAndRatesTheDriver() {
        val (ride, request) = attachedRequest()
        val tab = orderTab()
        waitFor { tab.shown(R.id.attached_driver) }
        // Finishing creates a review at once and opens the rating dialog.
        tab.click(R.id.btnPassengerOrderDone)
        waitFor { backend.db.intercity.reviews.isNotEmpty() && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnExcellent) != null }
        // The request moves to status 3.
        assertEquals(3, request.status)
        ShadowDialog.getLatestDialog().apply {
            assertEquals(driver.fio, findViewById<TextView>(R.id.tvDialogCompletedPassengerName).text.toString())
            findViewById<RatingBar>(R.id.rbDialogCompletedPassengerRaiting).rating = 5f
            // The quick-comment button fills in the text that the submitted review carries.
            findViewById<View>(R.id.btnExcellent).performClick()
            findViewById<View>(R.id.btnDialogCompletedRateTrip).performClick()
        }
        // The same review created on finish; rating it fills in that record instead of adding a
        // second one.
        val review = backend.db.intercity.reviews.single()
        // The comment stays empty until the rating is sent, so the test waits for it before
        // checking.
        waitFor { review.comment.isNotEmpty() }
        assertEquals(ride.id, review.rideId)
        assertEquals(5, review.rating)
        assertEquals("Отлично", review.comment)
    }
}
