/*
 * Covers the socket screen and the corporate ride screen. The first test opens a second
 * SocketSingleton connection under id 1261 to catch what SocketFragment sends. It fires the
 * network callbacks so the screen connects, then pushes an event through the backend and reads it
 * on screen. The second test drives CorporateMode through its synthetic views in three phases:
 * refusing an empty order, creating one, then reopening from a push intent and completing it. The
 * checks read backend.db.main.corpRides and the stored corporate order id.
 */
package com.dev.taxi_inqar.mainui

import android.content.Context
import android.net.ConnectivityManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import backend.Backend
import android.content.Intent
import android.view.View
import backend.main
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.corporate.CorporateMode
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.fragment_corporate_mode.*
import com.dev.taxi_inqar.ui.socket.SocketFragment
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.waitFor
import com.rabtman.wsmanager.listener.WsStatusListener
import kotlinx.android.synthetic.main.fragment_socket.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class SocketPushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @Test
    fun socketScreenShowsServerFramesAndSendsTheLocationToItsReceiver() {
        val driver = backend.db.users[1]
        signIn(driver)
        // The receiver the screen's location message names.
        var received: String? = null
        // getInstance keeps one connection per id, so id 1261 gives a connection separate from the
        // driver's own.
        val receiver = SocketSingleton.getInstance(app, 1261)
        receiver.setWsStatusListener(object : WsStatusListener() {
            override fun onMessage(text: String) { received = text }
        })
        // The receiver connects before the screen is opened, so it is already listening when the
        // location message is sent.
        receiver.startConnect()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.pick(R.id.nav_socket)
        val fragment = activity.screen as SocketFragment
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric does not report network changes by itself, so every registered callback is
        // called with onAvailable for a made-up network. That is what lets the screen start its
        // connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // The screen shows "onOpen" once connected, and the backend must also hold the receiver's
        // socket under 1261 before anything is sent.
        waitFor { fragment.tvStatus.text.toString() == "onOpen" && backend.sockets.containsKey(1261) }

        // Every screen of one user shares one connection.
        assertSame(SocketSingleton.getInstance(app, driver.id), SocketSingleton.getInstance(activity, driver.id))
        // backend.push returns true when the event went out to a socket open for driver.id.
        assertTrue(backend.push(driver.id, "event_supply_updated", mapOf("id" to 7)))
        waitFor { fragment.tvAnswer.text.contains("event_supply_updated") }

        // The send button emits the location message. The receiver's listener stores the raw frame
        // text in received.
        fragment.btnSendMessage.performClick()
        waitFor { received != null }
        val location = JSONObject(received!!)
        assertEquals("send_location_event", location.getString("event"))
        // Only the latitude string's length, five characters, is checked, not its value.
        assertEquals(5, location.getString("latitude").length)
        receiver.stopConnect()
    }

    @Test
    fun corporateRideIsCreatedRestoredAndCompleted() {
        val passenger = backend.db.users[0]
        signIn(passenger)
        val screen = Robolectric.buildActivity(CorporateMode::class.java).setup().get()
        // Both addresses are still empty here, and the click must create no ride.
        screen.btnSendOrder.performClick()
        assertTrue(backend.db.main.corpRides.isEmpty())
        screen.edFromAddress.setText("Бухар-Жырау 1")
        screen.edToAddress.setText("Аэропорт")
        screen.btnSendOrder.performClick()
        // btnCall becomes visible once the server has accepted the order.
        waitFor { screen.btnCall.visibility == View.VISIBLE }
        val ride = backend.db.main.corpRides.single()
        assertEquals("Аэропорт", ride.to)
        // The ride's id is stored as a string, which the reopened screen reads back.
        assertEquals(ride.id.toString(), LocalData(app).getCorporateOrderId())

        // The push that a driver was found opens the screen again with the driver's text.
        val found = Robolectric.buildActivity(CorporateMode::class.java,
            Intent(app, CorporateMode::class.java).putExtra("price", "Водитель в пути")).setup().get()
        assertEquals("Водитель в пути", found.tvDriverArrive.text.toString())
        // The reopened screen restores the addresses from the stored order id after a server
        // answer, so the field is polled.
        waitFor { found.edToAddress.text.toString() == "Аэропорт" }
        found.btnDone.performClick()
        waitFor { found.btnSendOrder.visibility == View.VISIBLE }
        // btnDone must set the ride's status to 3, show the order button again and clear the
        // stored id to "".
        assertEquals(3, ride.status)
        assertEquals("", LocalData(app).getCorporateOrderId())
    }
}
