/*
 * Drives OrdersViewModel, obtained through Koin's viewModel delegate on a Robolectric
 * AppCompatActivity, against a Backend started for each test instance, and checks what each
 * request leaves in the model's LiveData fields. Each test signs in a passenger or a driver taken
 * from that backend's users, calls a model method, waits until the matching field is set, and then
 * compares it with the backend's stored data. Signing in again between calls switches who the
 * following requests act for, so the order of signIn and model calls matters.
 */
package com.dev.taxi_inqar.orders

import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import backend.OrderStatus
import backend.orders
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** OrdersViewModel as the graph builds it for a screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrdersViewModelTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own Backend and users; the
     * activity is built with the instance, while the delegate creates the model on first use.
     */
    private val backend = Backend.start()
    /**
     * first throws if no user matches, so the backend's users must hold at least one passenger and
     * one driver.
     */
    private val passenger = backend.db.users.first { !it.modeDriver }
    private val driver = backend.db.users.first { it.modeDriver }
    private val model: OrdersViewModel by Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().viewModel()

    @Test
    fun createOrderPostsTheCreatedOrder() {
        signIn(passenger)
        model.createOrder("Бухар-Жырау 1", "Ерубаева 10", 800, "", "49.80,73.10", "49.81,73.09")
        waitFor { model.postCreateOrder.value != null }
        // single() also checks that the call stored exactly one order.
        val order = backend.db.orders.orders.single()
        assertEquals(order.id, model.postCreateOrder.value!!.id)
        // The price goes in as the Int 800 and comes back from postCreateOrder as the String
        // "800".
        assertEquals("800", model.postCreateOrder.value!!.price)
        assertTrue(model.responseEvent.value!!.isSuccess)
    }

    @Test
    fun acceptedOfferGivesThePassengerTheDriver() {
        signIn(passenger)
        model.createOrder("Бухар-Жырау 1", "Ерубаева 10", 800, "", "", "")
        waitFor { model.postCreateOrder.value != null }
        // This id carries the same order through the driver's offer and the passenger's
        // acceptance.
        val id = model.postCreateOrder.value!!.id
        signIn(driver)
        // The offer of 1000 is above the 800 asked; the active order later reads 1000, so the
        // accepted offer's price replaces the one first posted.
        model.offerPriceByDriver(id, 1000)
        waitFor { model.postOfferPriceEvent.value != null }
        signIn(passenger)
        model.passengerAcceptCertainDriver(id.toString(), driver.driverId.toString())
        waitFor { model.passengerAcceptCertainDriverValue.value != null }
        model.getActivePassengerOrder("driverLocation")
        waitFor { model.activePassengerOrder.value != null }
        assertEquals(OrderStatus.FOUND, model.activePassengerOrder.value!!.status)
        assertEquals(1000, model.activePassengerOrder.value!!.price)
        assertEquals(driver.fio, model.activePassengerOrder.value!!.driverEntity.extraName)
    }

    @Test
    fun refusedRequestsReachTheirErrorFields() {
        signIn(driver)
        // Setting the backend user's balance to 0 before switchShift is what makes the shift
        // request come back with the balance message checked below.
        driver.balance = 0
        model.switchShift()
        waitFor { model.switchShiftErrorBalance.value != null }
        assertEquals("Недостаточно средств на балансе", model.switchShiftErrorBalance.value)
        model.checkBalance("1", "order")
        waitFor { model.checkBalanceError.value != null }
        // A check that never reaches the server lets no order be taken.
        backend.on("POST", "v2/driver/check-take-order") { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        // When the socket drops, the failure lands in checkBalanceRequestError instead of
        // checkBalanceError, and checkBalanceValue stays null.
        model.checkBalance("1", "order")
        waitFor { model.checkBalanceRequestError.value != null }
        assertEquals(null, model.checkBalanceValue.value)
        signIn(passenger)
        // An empty first address makes creation fail, and the error shows up both in
        // postCreateError and in responseEvent.
        model.createOrder("", "Ерубаева 10", 800, "", "", "")
        waitFor { model.postCreateError.value != null }
        assertEquals("Ошибка создания заказа", model.responseEvent.value!!.error)
    }

    @Test
    fun noRideToRateEndsTheLoading() {
        signIn(driver)
        model.getRideWithoutComment()
        // Checked before any wait, so getRideWithoutComment must set the loading state before it
        // returns.
        assertTrue(model.responseEvent.value!!.isLoading)
        waitFor { model.rideWithoutCommentNotFound.value != null }
        assertEquals(false, model.responseEvent.value!!.isLoading)
    }

    @Test
    fun noActivePassengerOrderPostsNothingToShow() {
        signIn(passenger)
        model.getActivePassengerOrder("driverLocation")
        // responseEvent ends in success even though no order exists, while activePassengerOrder
        // stays null.
        waitFor { model.responseEvent.value?.isSuccess == true }
        assertEquals(null, model.activePassengerOrder.value)
    }
}
