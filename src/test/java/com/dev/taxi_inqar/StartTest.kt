/*
 * Robolectric tests against the real application. The first checks that a blocked account's stored
 * reason and title reach BlockedActivity. The second resolves UserRepository from Koin and checks
 * that its request reaches the test Backend carrying the token stored in LocalData.
 */
package com.dev.taxi_inqar

import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.dev.taxi_inqar.data.repository.UserRepository
import com.dev.taxi_inqar.ui.BlockedActivity
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.activity_blocked.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication() as TaxiInqarApplication

    @Test
    fun blockedUserSeesTheReason() {
        // The flags are stored before setup(), because setup runs onCreate, where the activity
        // reads them.
        LocalData(app).apply { isBlocked = true; reasonOfBlock = "Жалобы пассажиров" }
        val activity = Robolectric.buildActivity(BlockedActivity::class.java).setup().get()
        assertEquals("Жалобы пассажиров", activity.tvBlockedReason.text.toString())
        assertEquals(app.getString(R.string.account_blocked), activity.tvBlockedTitle.text.toString())
    }

    @Test
    fun repositoriesReachTheBackendWithTheStoredToken() {
        val backend = Backend.start()
        LocalData(app).token = "token-driver"
        // The repository is resolved from the application's Koin registry rather than constructed,
        // so the test uses the same wiring the app does.
        val repository: UserRepository = app.getKoin().instanceRegistry.resolve(
            InstanceRequest("", UserRepository::class, null, emptyParameterDefinition()))
        // blockingGet holds the test thread until the backend has answered.
        val response = repository.getUserData(2, "driver").blockingGet()
        assertEquals("Ерлан Водитель", response.body()!!.fio)
        // The header must equal the bare stored token, with no scheme; last() checks the most
        // recent request the backend received.
        assertEquals("token-driver", backend.requests.last().getHeader("Authorization"))
    }
}
