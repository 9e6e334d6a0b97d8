/*
 * Hands FCM data messages and new tokens directly to FirebaseMessagingServiceNew and checks what
 * follows: activities started from the application context, LocalData flags, posted notifications,
 * local broadcasts, and the token upload to the backend. push creates a new service for every
 * message, so no service instance field carries over from one message to the next. Only stored or
 * backend state connects them, such as the block flag set by "blocked" and cleared by "activate".
 */
package com.dev.taxi_inqar.mainui

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.Backend
import backend.auth
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.BlockedActivity
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.corporate.CorporateMode
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.firebase.FirebaseMessagingServiceNew
import com.dev.taxi_inqar.waitFor
import com.google.firebase.messaging.RemoteMessage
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

/** The push service's host (Firebase) hands messages and tokens in; here the test does. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    private fun push(vararg data: Pair<String, String>) {
        // setupService creates the service and runs its onCreate before the message is delivered.
        val service = Robolectric.setupService(FirebaseMessagingServiceNew::class.java)
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
    }

    @Test
    fun blockedPushOpensTheBlockedScreenWithTheReasonAndNotifies() {
        signIn(backend.db.users[1])
        push("type" to "blocked", "reason" to "Жалобы пассажиров")
        // The service starts activities from the application context, so the intent is read from
        // shadowOf(app) and not from an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BlockedActivity::class.java.name, started.component!!.className)
        assertTrue(LocalData(app).isBlocked)
        assertEquals("Жалобы пассажиров", LocalData(app).reasonOfBlock)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The "blocked" data message opens BlockedActivity but posts no notification itself.
        assertTrue(notifications.allNotifications.isEmpty())
        // A message carrying gcm.n.e "1" is handled as a notification message. It posts exactly
        // one notification, on a channel whose id is the package name.
        push("gcm.n.e" to "1", "gcm.n.title" to "Аккаунт заблокирован")
        assertEquals(app.packageName, notifications.allNotifications.single().channelId)

        // "activate" clears the stored block and reopens MainActivity.
        push("type" to "activate")
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(LocalData(app).isBlocked)
    }

    @Test
    fun orderPushesReachTheRideScreenAsBroadcasts() {
        signIn(backend.db.users[0])
        val received = mutableListOf<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }
        // One filter matches both actions. The receiver collects intents in arrival order, so
        // received[0] and received[1] follow the order of the pushes.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("priceOffer").apply { addAction("driverSetTimeArrive") })
        push("type" to "priceOffer", "price" to "1200", "driver_id" to "2")
        push("type" to "driverSetTimeArrive", "price" to "10")
        // LocalBroadcastManager delivers through the main looper, so it is idled before received
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The "price" field becomes the offeredPrice extra and driver_id "2" is stored as the int
        // 2. In the driverSetTimeArrive message the same "price" field becomes the timeArrive
        // extra.
        assertEquals("1200", received[0].getStringExtra("offeredPrice"))
        assertEquals(2, LocalData(app).activeOrderCityDriverId)
        assertEquals("10", received[1].getStringExtra("timeArrive"))
    }

    @Test
    fun corporateRidePushOpensTheCorporateScreen() {
        signIn(backend.db.users[0])
        // The "price" field carries the driver text, which is passed on as the "price" extra of
        // the CorporateMode intent.
        push("type" to "new_driver_for_corp_ride", "price" to "Водитель в пути")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CorporateMode::class.java.name, started.component!!.className)
        assertEquals("Водитель в пути", started.getStringExtra("price"))
        assertTrue(LocalData(app).isCorporateRideDriver)
    }

    @Test
    fun newTokenIsSentForASignedInUserOnly() {
        Robolectric.setupService(FirebaseMessagingServiceNew::class.java).onNewToken("token-before-sign-in")
        // There is no condition to wait for when checking that nothing was sent, so a fixed pause
        // gives any upload time to happen before the check.
        Thread.sleep(300)
        assertTrue(backend.requests.none { it.requestUrl!!.encodedPath == "/v1/firebase/create" })

        val passenger = backend.db.users[0]
        signIn(passenger)
        Robolectric.setupService(FirebaseMessagingServiceNew::class.java).onNewToken("token-1")
        // backend.db.auth.pushTokens is keyed by user id. After sign-in the token reaches the
        // server and is also kept in LocalData.
        waitFor { backend.db.auth.pushTokens[passenger.id] == "token-1" }
        assertEquals("token-1", LocalData(app).firebaseToken)
    }
}
