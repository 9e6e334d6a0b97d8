package com.dev.taxi_inqar.intercity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import backend.intercity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.intercity.passenger.driverlist.IntercityPassengerDriversListFragment
import com.dev.taxi_inqar.util.LocalData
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
    private val backend = Backend.start()
    private val passenger = backend.db.users.first { !it.modeDriver }
    private val driver = backend.db.users.first { it.modeDriver }
    private lateinit var local: LocalData

    @Before
    fun signInPassenger() {
        local = signIn(passenger)
    }

    @Test
    fun passengerCallsADriverAndJoinsTheRide() {
        val ride = backend.ride(2, driver, "Караганда", "Астана")
        val request = backend.ride(1, passenger, "Караганда", "Астана")
        // The order tab marks an open request this way.
        local.intercityPassengerRide = "true"
        local.intercityPassengerRideId = request.id.toString()
        val controller = host(IntercityPassengerDriversListFragment.newInstance())
        val page = controller.get().page(IntercityPassengerDriversListFragment::class.java)
        val list = page.list(R.id.rvDrivesList)
        waitFor { list.rowCount() == 1 }
        list.click(0)
        val dial = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${driver.phone}", dial.dataString)

        controller.pause().resume()
        val agreed = ShadowDialog.getLatestDialog()
        assertEquals(controller.get().getString(R.string.passenger_agreed_driver), agreed.findViewById<TextView>(R.id.tvDialog).text.toString())
        agreed.findViewById<View>(R.id.btnYes).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith(controller.get().getString(R.string.attached_to_driver)) == true }
        assertEquals(2, request.status)
        assertEquals(ride.id, request.rideIdOfDriver)
        assertEquals(passenger.id, ride.companions.single().userId)
        assertEquals(ride.id, backend.db.intercity.calls.single().rideId)
        assertEquals(request.id.toString(), local.intercityPassengerRideId)
    }
}
