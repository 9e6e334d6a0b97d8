/*
 * Exercises the driver's work in MainActivity: the order feed, the shift switch, taking an order
 * or offering a price, the active-order screens, complaints, rating the passenger, SOS and
 * history. Orders are created through call() with the passenger's token. A test that needs the
 * driver mid-ride sets status and driverId directly on the backend Order. open() then signs in the
 * driver, sets the shift on both sides and builds MainActivity. The checks read the fragment in
 * container_fragment, the latest dialog, LocalData and the backend's records and requests.
 */
package com.dev.taxi_inqar.orders

import android.Manifest
import android.app.Dialog
import android.location.Location
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Order
import backend.OrderStatus
import backend.Review
import backend.driverState
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.driver.DriverStartOrder
import com.dev.taxi_inqar.ui.driver.DriverTimeFragment
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverGetActivity
import com.dev.taxi_inqar.ui.history_driver.HistoryDriverTabs
import androidx.viewpager.widget.ViewPager
import com.dev.taxi_inqar.ui.orders.OrdersFragment
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.call
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.waitFor
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The driver's jobs from the order feed on, with the passenger's side sent to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DriverTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own Backend and its
     * own passenger and driver records.
     */
    private val backend = Backend.start()
    private val passenger = backend.db.users.first { !it.modeDriver }
    /**
     * The first user with modeDriver set is the driver. Tests change its balance and workStatus
     * directly.
     */
    private val driver = backend.db.users.first { it.modeDriver }
    /**
     * host is set by open(). screen, view and feed read it, so they only work after open().
     */
    private lateinit var host: MainActivity

    private fun open(onShift: Boolean = true): MainActivity {
        // The shift is set both on the sign-in value and in the backend's driverState, so the app
        // and the server agree. With onShift false the work status is "busy".
        signIn(driver).workStatus = if (onShift) "on_shift" else "busy"
        backend.db.driverState(driver.driverId).available = onShift
        // Every call builds a new MainActivity and replaces host.
        // activeOrderOpensTheScreenOfItsStatus relies on this when it reopens for each status.
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return host
    }

    /**
     * This is read again on each access because the fragment in container_fragment changes as the
     * order moves on.
     */
    private val screen: Fragment? get() = host.supportFragmentManager.findFragmentById(R.id.container_fragment)
    /**
     * Looks the id up in the current screen's view. The caller's expected type decides T.
     */
    private fun <T : android.view.View> view(id: Int): T = screen!!.requireView().findViewById(id)
    private val dialog: Dialog get() = ShadowDialog.getLatestDialog()
    /**
     * feed is rvOrders inside the current screen.
     */
    private val feed get() = view<RecyclerView>(R.id.rvOrders)

    private fun passengerOrders(price: Int = 900): Order {
        // The passenger creates the order through the API with price 900 by default.
        call(passenger.token, "POST", "v1/order/create-new", "location_from" to "Бухар-Жырау 1", "location_to" to "Ерубаева 10",
            "price" to price, "comment" to "", "coordinates_from" to "49.80,73.10", "coordinates_to" to "49.83,73.10")
        // The order just created is the last one in the backend list.
        return backend.db.orders.orders.last()
    }

    /**
     * Setting driverId and status directly puts the order in that state without any take request.
     */
    private fun takenOrder(status: Int): Order = passengerOrders().also {
        it.driverId = driver.driverId
        it.status = status
    }

    private fun tapRow(index: Int = 0) {
        // The row has to be bound before it can be clicked, so the test waits for its view holder.
        waitFor { feed.findViewHolderForAdapterPosition(index) != null }
        feed.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun feedListsThePassengersOrder() {
        passengerOrders()
        open()
        waitFor { feed.findViewHolderForAdapterPosition(0) != null }
        val row = feed.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Бухар-Жырау 1", row.findViewById<TextView>(R.id.tvFromAddress).text.toString())
        // The price is shown as the number followed by " ₸".
        assertEquals("900 ₸", row.findViewById<TextView>(R.id.tvOrderPrice).text.toString())
    }

    @Test
    fun mixedFeedOpensADeliveryAsTheDeliveryListDoes() {
        passengerOrders()
        // With mixedOrderStatus "true" the feed mixes in other rows. The test waits for three, the
        // passenger's order and two from the backend, and taps row 1.
        LocalData(RuntimeEnvironment.getApplication()).mixedOrderStatus = "true"
        open()
        waitFor { feed.adapter!!.itemCount == 3 }
        tapRow(1)
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        assertEquals(DeliveryDriverGetActivity::class.java.name, started.component!!.className)
        // The tapped row opens DeliveryDriverGetActivity with id 101, after the check-take-order
        // request has been sent.
        assertEquals(101, started.getIntExtra("id", 0))
        assertTrue(backend.requests.any { it.path == "/v2/driver/check-take-order" })
    }

    @Test
    fun switchPutsTheDriverOnShiftAndShowsTheBalance() {
        open(onShift = false)
        val balance = host.findViewById<TextView>(R.id.tvBalanceValue)
        // The balance comes from the backend's driver record, 1500, and is shown as "1500 ₸".
        waitFor { balance.text.toString() == "1500 ₸" }
        host.findViewById<Switch>(R.id.switch_available).performClick()
        // The switch must make the driver available on the server and set the toolbar title to "На
        // смене" before the stored status is checked.
        waitFor { backend.db.driverState(driver.driverId).available && host.supportActionBar!!.title == "На смене" }
        assertEquals("on_shift", LocalData(host).workStatus)
        assertTrue(host.findViewById<Switch>(R.id.switch_available).isChecked)
    }

    @Test
    fun driverWithoutBalanceIsRefusedAndSentToTheCabinet() {
        // The balance is zeroed before open(), so the shift switch is refused.
        driver.balance = 0
        open(onShift = false)
        val switch = host.findViewById<Switch>(R.id.switch_available)
        switch.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A refused switch turns itself back off and leaves the server's availability false.
        assertEquals(false, switch.isChecked)
        assertEquals(false, backend.db.driverState(driver.driverId).available)
        dialog.findViewById<Button>(R.id.btnGoToCabinet).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(OwnCabinetActivity::class.java.name, started.component!!.className)
        // The cabinet button opens OwnCabinetActivity with a "payment" extra.
        assertTrue(started.hasExtra("payment"))
    }

    @Test
    fun takingAnOrderOpensTheArrivalTimeCard() {
        val order = passengerOrders()
        open()
        tapRow()
        // btnTakeOrder in the order dialog takes the order at its listed price.
        dialog.findViewById<Button>(R.id.btnTakeOrder).performClick()
        waitFor { screen is DriverTimeFragment }
        // Taking the order sets it to FOUND with this driver's driverId, and the arrival-time card
        // shows the passenger and "900 ₸".
        assertEquals(OrderStatus.FOUND, order.status)
        assertEquals(driver.driverId, order.driverId)
        assertEquals(passenger.fio, view<TextView>(R.id.getOrderTvName).text.toString())
        assertEquals("900 ₸", view<TextView>(R.id.getOrderTvPrice).text.toString())
        assertTrue(backend.requests.any { it.path == "/v2/driver/check-take-order" })
    }

    @Test
    fun offeredPriceAcceptedByThePassengerOpensTheOrder() {
        val order = passengerOrders()
        open()
        waitFor { backend.sockets.containsKey(driver.id) }
        settle() // the answers to what the socket's opening reloads land first
        tapRow()
        // Offering 1200 instead of taking leaves the order PRICE_OFFERED and shows the waiting
        // panel.
        dialog.findViewById<EditText>(R.id.edOfferPrice).setText("1200")
        dialog.findViewById<Button>(R.id.btnOfferPrice).performClick()
        waitFor { view<LinearLayout>(R.id.llOfferWait).visibility == android.view.View.VISIBLE }
        assertEquals(OrderStatus.PRICE_OFFERED, order.status)
        // Acceptance is made on the passenger's side through the API. The driver's screen must
        // move on by itself, and the order's price becomes the offered 1200.
        call(passenger.token, "POST", "v1/order/passenger-accept-certain-driver", "order_id" to order.id, "driver_id" to driver.driverId)
        waitFor { screen is DriverTimeFragment }
        assertEquals(1200, order.price)
    }

    @Test
    fun takingWithoutBalanceIsRefusedBeforeTheTake() {
        passengerOrders()
        open()
        // The balance is zeroed after open(), so the feed loads normally but the take is refused.
        driver.balance = 0
        tapRow()
        dialog.findViewById<Button>(R.id.btnTakeOrder).performClick()
        waitFor { dialog.findViewById<TextView>(R.id.tvCabinetText) != null }
        // No /v1/order/take request is sent and the order keeps driverId 0.
        assertTrue(backend.requests.none { it.path == "/v1/order/take" })
        assertEquals(0, backend.db.orders.orders.single().driverId)
    }

    @Test
    fun complaintReachesTheBackend() {
        val order = passengerOrders()
        open()
        waitFor { feed.findViewHolderForAdapterPosition(0) != null }
        // The complaint icon sits inside the feed row. Its dialog sends the text typed into
        // edComplaint.
        feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivComplaint).performClick()
        dialog.findViewById<EditText>(R.id.edComplaint).setText("Неверный адрес")
        dialog.findViewById<Button>(R.id.btnSendComplaint).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Жалоба отправлена" }
        // The backend records claims as pairs of order id and text.
        assertEquals(listOf(order.id to "Неверный адрес"), backend.db.orders.claims)
    }

    @Test
    fun driverRatesTheLastPassenger() {
        val order = takenOrder(OrderStatus.COMPLETED)
        // A review for the completed order with no rating for the passenger yet makes the shell
        // ask for one when it opens.
        val review = Review(99, order.id).also { backend.db.orders.reviews.add(it) }
        open()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvReviewName) != null }
        assertEquals(passenger.fio, dialog.findViewById<TextView>(R.id.tvReviewName).text.toString())
        // Tapping tvSecond and sending must store rating 5 with the comment "Опоздал к машине".
        dialog.findViewById<TextView>(R.id.tvSecond).performClick()
        dialog.findViewById<Button>(R.id.btnSendReview).performClick()
        waitFor { review.ratingForPassenger != null }
        assertEquals(5, review.ratingForPassenger)
        assertEquals("Опоздал к машине", review.commentForPassenger)
    }

    @Test
    fun activeOrderRunsFromArrivalTimeToDone() {
        val order = takenOrder(OrderStatus.FOUND)
        open()
        waitFor { screen is DriverTimeFragment }
        // Choosing ten minutes stores timeArrive 10 and moves to DriverStartOrder with the status
        // "Едем к пассажиру".
        view<TextView>(R.id.tvTenMinutes).performClick()
        waitFor { screen is DriverStartOrder && view<TextView>(R.id.tvOrderStatus).text.toString() == "Едем к пассажиру" }
        assertEquals(10, order.timeArrive)
        // The distance comes from the directions answer. The last directions request must carry
        // the app's google_api_key.
        waitFor { view<TextView>(R.id.tvDistance).text.toString() == "Расстояние: 3.3 км" }
        val route = backend.requests.last { it.path!!.contains("maps/api/directions") }.requestUrl!!
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_api_key), route.queryParameter("key"))
        waitFor { backend.sockets.containsKey(driver.id) }
        settle() // the reload the socket's opening asks for lands before the order moves on
        view<Button>(R.id.btnDriverWait).performClick()
        // btnDriverWait moves the order to DRIVER_WAIT. The passenger-ready call then changes the
        // status text to "В пути".
        waitFor { order.status == OrderStatus.DRIVER_WAIT }
        call(passenger.token, "POST", "v1/order/passenger-ready", "order_id" to order.id)
        waitFor { view<TextView>(R.id.tvOrderStatus).text.toString() == "В пути" }
        view<Button>(R.id.btnOrderDone).performClick()
        waitFor { screen is OrdersFragment }
        assertEquals(OrderStatus.COMPLETED, order.status)
        // Completing takes 5% of the price from the balance in integer arithmetic: 900 * 5 / 100 =
        // 45, so 1500 - 45 = 1455.
        assertEquals(1500 - 900 * 5 / 100, driver.balance)
    }

    @Test
    fun activeOrderSendsTheDriversPositionToThePassengersPoll() {
        val order = takenOrder(OrderStatus.IN_RIDE)
        // Fine location is granted before open() so the ride screen can request location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open()
        LocalData(host).locationId = driver.id // the sign-in's locationId
        waitFor { screen is DriverStartOrder }
        (screen as DriverStartOrder).locationCallback.onLocationResult(LocationResult.create(listOf(Location("gps").apply { latitude = 49.81; longitude = 73.12 })))
        // The backend stores the driver's latitude as the string "49.81".
        waitFor { backend.db.driverState(driver.driverId).latitude == "49.81" }
        // Signing in as the passenger on the same host makes the view model's request go under the
        // passenger's sign-in.
        signIn(passenger)
        // The view model is taken from Koin, scoped to host.
        val poll: OrdersViewModel by host.viewModel()
        poll.getDriverLocation(order.driverId) // the id HomeFragment takes from the order's driverLocation
        waitFor { poll.postDriverLocationValue.value != null }
        // The poll must return the position the driver sent, as strings.
        assertEquals(listOf("49.81", "73.12"), poll.postDriverLocationValue.value!!.run { listOf(latitude, longitude) })
    }

    @Test
    fun driverCancelGivesTheOrderBackToTheFeed() {
        val order = takenOrder(OrderStatus.TIME_ARRIVE)
        open()
        waitFor { screen is DriverStartOrder }
        // Cancelling by the driver returns the order to NEW with driverId 0, and the driver goes
        // back to the feed.
        view<Button>(R.id.btnOrderCancel).performClick()
        waitFor { screen is OrdersFragment }
        assertEquals(OrderStatus.NEW, order.status)
        assertEquals(0, order.driverId)
    }

    @Test
    fun passengerCancelEndsTheDriversOrder() {
        val order = takenOrder(OrderStatus.DRIVER_WAIT)
        open()
        waitFor { screen is DriverStartOrder && backend.sockets.containsKey(driver.id) }
        settle() // the answers to what the socket's opening reloads land first
        // The passenger cancels through the API. The driver's ride screen must give way to the
        // feed by itself.
        call(passenger.token, "POST", "v1/order/canceled", "order_id" to order.id)
        waitFor { screen is OrdersFragment }
    }

    @Test
    fun sosReachesTheSupportChat() {
        takenOrder(OrderStatus.IN_RIDE)
        open()
        waitFor { screen is DriverStartOrder }
        view<Button>(R.id.btnSos).performClick()
        dialog.findViewById<Button>(R.id.btnSendSos).performClick()
        // SOS messages are stored in backend.db.orders.telegram. The single message must start
        // with the driver's fio followed by ",SOS, ".
        waitFor { backend.db.orders.telegram.isNotEmpty() }
        assertTrue(backend.db.orders.telegram.single().startsWith("Пользователь: ${driver.fio},SOS, "))
    }

    @Test
    fun historyListsCompletedRidesAndDialsThePassenger() {
        takenOrder(OrderStatus.COMPLETED)
        open()
        host.pick(R.id.nav_history_rides_driver)
        waitFor { screen is HistoryDriverTabs }
        val list = host.findViewById<RecyclerView>(R.id.rvHistoryRides)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Бухар-Жырау 1", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("900 ₸", row.findViewById<TextView>(R.id.tvPrice).text.toString())
        row.findViewById<android.view.View>(R.id.ivCallToPassenger).performClick()
        // The call icon starts an intent whose data is tel: followed by the passenger's phone.
        assertEquals("tel:${passenger.phone}", shadowOf(host).nextStartedActivity.data.toString())
        // Moving the pager to page 1 stores "HistoryDelivery" as the selected history tab.
        host.findViewById<ViewPager>(R.id.viewpagerHistory).currentItem = 1
        assertEquals("HistoryDelivery", LocalData(host).getSelectedDriverHistoryTab())
    }

    @Test
    fun activeOrderOpensTheScreenOfItsStatus() {
        val order = takenOrder(OrderStatus.PRICE_OFFERED)
        // With driverId 0 the PRICE_OFFERED order is not this driver's, so the shell must stay on
        // the feed.
        order.driverId = 0
        open()
        // The last-completed-without-comment request serves as the sign that the start-up checks
        // have run before the screen is checked.
        waitFor { backend.requests.any { it.path == "/v1/order/last-completed-without-comment" } }
        assertTrue(screen is OrdersFragment)
        // For each status the order is given back to the driver and the shell is rebuilt. FOUND
        // must open DriverTimeFragment and IN_RIDE must open DriverStartOrder.
        for ((status, next) in listOf(OrderStatus.FOUND to DriverTimeFragment::class.java, OrderStatus.IN_RIDE to DriverStartOrder::class.java)) {
            order.driverId = driver.driverId
            order.status = status
            open()
            waitFor { next.isInstance(screen) }
        }
    }
}
