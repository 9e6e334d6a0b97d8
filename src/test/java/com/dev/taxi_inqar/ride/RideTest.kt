/*
 * Robolectric tests that drive the passenger's city-ride screens through MainActivity and
 * HomeFragment against the in-memory Backend, then check the views and the backend's stored
 * orders, requests and reviews. Most tests either place an order through the form with the
 * HomeFragment.order helper, or first put an order at a given status through API calls with
 * orderAt and then start the app so the screen restores it. Each UI action is followed by waitFor
 * on a view or on backend state, because the app's answers arrive asynchronously. The order
 * property always rereads the newest order, so assertions see the state after the last request.
 */
package com.dev.taxi_inqar.ride

import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.OrderStatus
import backend.User
import backend.main
import backend.orders
import backend.ride
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.historyrides.HistoryRidesFragmentPassenger
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.ui.intercity.passenger.IntercityPassengerTabs
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.next
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.call
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.waitFor
import com.google.android.gms.location.LocationResult
import kotlinx.android.synthetic.main.fragment_home.*
import me.zhanghai.android.materialratingbar.MaterialRatingBar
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RideTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set again before every test, so the order, request and db reads below all refer to the
     * backend of the current test.
     */
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so each read returns the last order as it stands now;
     * last() throws NoSuchElementException while no order exists.
     */
    private val order get() = backend.db.orders.orders.last()

    @Before
    fun start() {
        backend = startAsPassenger()
    }

    /**
     * The default argument starts a new main activity on each call; pass an existing activity to
     * open the ride screen inside it, as the lifecycle test does.
     */
    private fun openCityRide(activity: FragmentActivity = startMain()): HomeFragment {
        activity.findViewById<View>(R.id.clCityRide).performClick()
        return activity.waitForScreen()
    }

    /**
     * Fills the three fields and sends the order, then waits until the details card shows and user
     * 1's realtime socket is open, so callers can act on the created order at once.
     */
    private fun HomeFragment.order(price: Int, from: String = "улица Ерубаева 35", to: String = "улица Гоголя 51") {
        edFromAddress.setText(from)
        edToAddress.setText(to)
        edPrice.setText(price.toString())
        btnSendOrder.performClick()
        waitFor { cardViewShowMore.visibility == View.VISIBLE && backend.sockets.containsKey(1) }
        settle() // the answers to what the socket's opening reloads land first
    }

    /** An order the passenger made elsewhere, moved on by the driver's app to [status]. */
    private fun orderAt(status: Int) {
        // Builds the order through the API alone, as passenger and driver, before any screen
        // exists. For example, IN_RIDE runs create-new, take, driver-wait and passenger-ready;
        // FOUND stops after take; NEW stops after create-new.
        call("token-passenger", "POST", "v1/order/create-new", "location_from" to "улица Ерубаева 35",
            "location_to" to "улица Гоголя 51", "price" to 800, "comment" to "")
        if (status == OrderStatus.NEW) return
        asDriver("POST", "v1/order/take", "order_id" to order.id)
        if (status != OrderStatus.FOUND) asDriver("POST", "v1/order/driver-wait", "order_id" to order.id)
        if (status == OrderStatus.IN_RIDE) call("token-passenger", "POST", "v1/order/passenger-ready", "order_id" to order.id)
    }

    /**
     * Measuring and laying out at 1080×1920 makes the list bind its view holders; without this
     * findViewHolderForAdapterPosition returns null and the !! throws. The position must fall
     * inside the laid-out area.
     */
    private fun RecyclerView.clickItem(position: Int, button: Int? = null) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (button == null) item else item.findViewById(button)).performClick()
    }

    @Test
    fun serviceTilesOpenTheirScreens() {
        val activity = startMain()
        activity.findViewById<View>(R.id.clCourier).performClick()
        activity.waitForScreen<CourierFragment>()
        activity.supportFragmentManager.popBackStackImmediate()
        activity.waitForScreen<SelectScreenFragment>().requireView().findViewById<View>(R.id.clIntercity).performClick()
        activity.waitForScreen<IntercityPassengerTabs>()
        activity.supportFragmentManager.popBackStackImmediate()
        activity.waitForScreen<SelectScreenFragment>().requireView().findViewById<View>(R.id.clDelivery).performClick()
        // Delivery opens a separate activity rather than a fragment, so the started intent's
        // component is checked.
        assertEquals(ShopActivity::class.java.name, next(activity).component!!.className)
    }

    @Test
    fun infoCardOpensItsService() {
        val activity = startMain()
        activity.findViewById<View>(R.id.ivThirdInfo).performClick()
        val dialog = dialogWith(R.id.btnGoToScreen)
        assertEquals(app.getString(R.string.courier), dialog.findViewById<TextView>(R.id.tvMainTitle).text.toString())
        assertEquals(app.getString(R.string.from_300), dialog.findViewById<TextView>(R.id.tvMinPrice).text.toString())
        dialog.findViewById<View>(R.id.btnGoToScreen).performClick()
        activity.waitForScreen<CourierFragment>()
    }

    @Test
    fun anActiveOrderReopensTheCityRideWithItsState() {
        orderAt(OrderStatus.NEW)
        val home = startMain().waitForScreen<HomeFragment>()
        waitFor { home.detailTvEditablePrice.text.toString() == "800" }
        assertEquals("улица Ерубаева 35", home.detailTvFrom.text.toString())
        assertEquals(View.GONE, home.cardViewStartOrder.visibility)
        // The app also reports device info for user 1; only the first field of the stored pair is
        // checked.
        waitFor { backend.db.ride.deviceInfo[1] != null }
        assertEquals("33", backend.db.ride.deviceInfo[1]!!.first)
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun pickupComesFromTheDevicesLocation() {
        DeviceGeocoder.addresses = listOf(Address(Locale("ru")).apply { thoroughfare = "улица Ерубаева"; subThoroughfare = "35" })
        val home = openCityRide()
        // Delivers one location fix straight to the fragment's callback; the pickup text is built
        // from the address's street and house number, giving "улица Ерубаева 35".
        home.locationCallback!!.onLocationResult(LocationResult.create(listOf(Location("gps").apply { latitude = 49.8033; longitude = 73.093 })))
        assertEquals("улица Ерубаева 35", home.edFromAddress.text.toString())
        home.order(500, from = home.edFromAddress.text.toString())
        // The order carries the fix as "latitude,longitude".
        assertEquals("49.8033,73.093", order.coordinatesFrom)
    }

    @Test
    fun passengerCreatesACityOrder() {
        val home = openCityRide()
        home.order(500)
        assertEquals(listOf("улица Ерубаева 35", "улица Гоголя 51", "500"), listOf(order.locationFrom, order.locationTo, order.price.toString()))
        assertEquals(OrderStatus.NEW, order.status)
        assertEquals("500", home.detailTvEditablePrice.text.toString())
        // Besides the backend order, the app must save the order's state and id locally.
        assertEquals("start_order", LocalData(app).activeOrderCityState)
        assertEquals(order.id, LocalData(app).activeOrderCityId)
    }

    @Test
    fun ordersUnderThreeHundredOrWithoutAddressAreRefused() {
        val home = openCityRide()
        home.edFromAddress.setText("улица Ерубаева 35")
        home.edToAddress.setText("улица Гоголя 51")
        home.edPrice.setText("299")
        home.btnSendOrder.performClick()
        assertEquals(app.getString(R.string.min_order_price), ShadowToast.getTextOfLatestToast())
        home.edPrice.setText("300")
        home.edToAddress.setText("")
        home.btnSendOrder.performClick()
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast())
        // Neither refusal may reach the backend.
        assertTrue(backend.requests.none { it.path!!.contains("create-new") })
    }

    @Test
    fun optionsCommentAndPassengersGoWithTheOrder() {
        val home = openCityRide()
        home.edComment.performClick()
        val dialog = dialogWith(R.id.rvOptions)
        waitFor { dialog.findViewById<RecyclerView>(R.id.rvOptions).adapter?.itemCount == 4 }
        dialog.findViewById<EditText>(R.id.edDialogComment).setText("Без музыки")
        dialog.findViewById<EditText>(R.id.edCountPeople).setText("2")
        dialog.findViewById<RecyclerView>(R.id.rvOptions).clickItem(1)
        dialog.findViewById<View>(R.id.dialogBtnAddOptions).performClick()
        assertEquals("Без музыки, Пассажиров: 2", home.edComment.text.toString())
        assertEquals(1, home.rvAddedOptions.adapter!!.itemCount)
        home.order(500)
        // Options are stored by a request separate from the order, so this waits rather than
        // asserting once.
        waitFor { order.options == listOf(2) }
        assertEquals("Без музыки, Пассажиров: 2", order.comment)
    }

    @Test
    fun followsTheOrderLive() {
        val home = openCityRide()
        val device = DeviceMap().apply { home.onMapReady(map) }
        home.order(500)
        asDriver("POST", "v1/order/take", "order_id" to order.id)
        waitFor { home.cardViewOrderInProgress.visibility == View.VISIBLE && home.tvPersonName.text.toString() == "Ерлан Водитель" }
        // Once a driver has taken the order, the waiting-order card gives way to the ride card.
        assertEquals(View.GONE, home.cardViewShowMore.visibility)
        asDriver("POST", "v1/order/time-arrive", "order_id" to order.id, "time" to 5)
        waitFor { home.tvDriverArrive.text.contains("Время ожидания 5 минут") }
        // The driver's position is asked for every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { device.markers.isNotEmpty() }
        // The marker must sit at the driver's position as the backend reports it.
        assertEquals(49.806 to 73.085, device.markers.last().position.let { it.latitude to it.longitude })
    }

    @Test
    fun choosesAmongDriversOffers() {
        val home = openCityRide()
        home.order(500)
        asDriver("POST", "v1/order/offer-price", "order_id" to order.id, "price" to 650)
        // The push service's broadcast: the offering driver is fetched, and the offers dialog opens
        LocalData(app).activeOrderCityDriverId = 2
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("priceOffer").putExtra("driver_id", "2"))
        val offers = dialogWith(R.id.rvPriceOffers).findViewById<RecyclerView>(R.id.rvPriceOffers)
        waitFor { offers.adapter?.itemCount == 1 }
        waitFor { LocalData(app).activeOrderCityDriverNumber.isNotEmpty() }  // the fetched driver's car
        offers.clickItem(0, R.id.btnAcceptPrice)
        waitFor { order.status == OrderStatus.FOUND }
        // Accepting makes driver 2 the order's driver at the offered 650, not the original 500.
        assertEquals(listOf(2, 650), listOf(order.driverId, order.price))
    }

    @Test
    fun theAcceptedDriverShowsAtOnce() {
        // A second driver with his own token, so two offers can be compared.
        backend.db.users.add(User(3, "Марат Водитель", "7033333333", "333333", "token-driver-3", modeDriver = true, driverId = 3, balance = 1500))
        val home = openCityRide()
        home.order(500)
        asDriver("POST", "v1/order/offer-price", "order_id" to order.id, "price" to 650)
        call("token-driver-3", "POST", "v1/order/offer-price", "order_id" to order.id, "price" to 700)
        val offers = dialogWith(R.id.rvPriceOffers).findViewById<RecyclerView>(R.id.rvPriceOffers)
        waitFor { offers.adapter?.itemCount == 2 }
        // Accepts the second offer, 700 from driver 3, to show that the ride card follows the
        // chosen offer rather than the first one.
        offers.clickItem(1, R.id.btnAcceptPrice)
        // No arrival time is set yet: the ride card shows the chosen driver
        waitFor { home.cardViewOrderInProgress.visibility == View.VISIBLE && home.tvPersonName.text.toString() == "Марат Водитель" }
        assertEquals("700 ₸", home.tvPriceNew.text.toString())
    }

    @Test
    fun priceChangesInStepsOfFiftyNotBelowThreeHundred() {
        val home = openCityRide()
        home.order(350)
        home.detailTvDecreasePrice.performClick()
        waitFor { order.price == 300 && home.detailTvEditablePrice.text.toString() == "300" }
        home.detailTvDecreasePrice.performClick()
        assertEquals(app.getString(R.string.min_order_price), ShadowToast.getTextOfLatestToast())
        home.detailTvIncreasePrice.performClick()
        waitFor { order.price == 350 }
        assertEquals(2, backend.requests.count { it.requestUrl!!.encodedPath == "/v1/order/update" })
    }

    @Test
    fun addressesOfAWaitingOrderAreEdited() {
        val home = openCityRide()
        home.order(500)
        home.detailIvDetailEdit.performClick()
        assertTrue(home.detailTvFrom.isEnabled)
        home.detailTvFrom.setText("проспект Бухар-Жырау 47")
        home.detailIvDetailEdit.performClick()
        waitFor { order.locationFrom == "проспект Бухар-Жырау 47" }
        waitFor { !home.detailTvFrom.isEnabled }
    }

    @Test
    fun anOrderWithoutDriverIsCancelledWithoutReason() {
        val home = openCityRide()
        home.order(500)
        home.detailCancelOrder.performClick()
        waitFor { order.status == OrderStatus.CANCELED }
        assertEquals(MainActivity::class.java.name, next(home.requireActivity()).component!!.className)
        assertTrue(backend.db.orders.cancelReasons.isEmpty())
    }

    @Test
    fun cancellingOnceADriverIsSetAsksForTheReason() {
        orderAt(OrderStatus.FOUND)
        val home = startMain().waitForScreen<HomeFragment>()
        waitFor { home.btnCancelOrder.isShown }
        home.btnCancelOrder.performClick()
        val dialog = dialogWith(R.id.tvCancelCause)
        dialog.findViewById<RadioButton>(R.id.nevermind).performClick()
        dialog.findViewById<View>(R.id.tvOk).performClick()
        waitFor { backend.db.orders.cancelReasons.isNotEmpty() }
        assertEquals(order.id to app.getString(R.string.nevermind), backend.db.orders.cancelReasons[0])
        assertEquals(OrderStatus.CANCELED, order.status)
    }

    @Test
    fun theArrivedDriverIsMetOrCalled() {
        orderAt(OrderStatus.DRIVER_WAIT)
        val home = startMain().waitForScreen<HomeFragment>()
        val dialog = dialogWith(R.id.btnGoOut)
        assertEquals("Ерлан Водитель", dialog.findViewById<TextView>(R.id.tvDialogDriverArriveName).text.toString())
        dialog.findViewById<View>(R.id.btnGoOut).performClick()
        waitFor { order.status == OrderStatus.IN_RIDE }
        home.ivCallProgress.performClick()
        val dial = next(home.requireActivity())
        assertEquals(Intent.ACTION_DIAL to "tel:7022222222", dial.action to dial.data.toString())
    }

    @Test
    fun theRideIsFinishedAndTheDriverRated() {
        orderAt(OrderStatus.IN_RIDE)
        val home = startMain().waitForScreen<HomeFragment>()
        waitFor { home.btnOrderDone.isShown }
        home.btnOrderDone.performClick()
        val dialog = dialogWith(R.id.btnDialogCompletedRateTrip)
        assertEquals(OrderStatus.COMPLETED, order.status)
        dialog.findViewById<View>(R.id.btnExcellent).performClick()
        dialog.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting).rating = 4f
        dialog.findViewById<View>(R.id.btnDialogCompletedRateTrip).performClick()
        val review = backend.db.orders.reviews.single()
        waitFor { review.ratingForDriver != null }
        assertEquals(4 to "Отлично", review.ratingForDriver to review.commentForDriver)
    }

    @Test
    fun theAdvertShowsAndOpensItsLink() {
        val home = openCityRide()
        waitFor { home.ivUserAdvert.visibility == View.VISIBLE }
        home.ivUserAdvert.performClick()
        waitFor { backend.db.orders.advertClicks == listOf(1) }
        val link = next(home.requireActivity())
        assertEquals(Intent.ACTION_VIEW to "https://${Backend.HOST}/advert/1", link.action to link.data.toString())
    }

    @Test
    fun aNewerVersionAsksForTheUpdate() {
        LocalData(app).version = 34
        val home = openCityRide()
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single()
        assertEquals(app.getString(R.string.error_version_title), prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("market://details?id=com.dev.taxi_inqar", next(home.requireActivity()).data.toString())
    }

    @Test
    fun aFailedRequestIsReportedToTelegram() {
        val home = openCityRide()
        home.order(500)
        call("token-passenger", "POST", "v1/order/canceled", "order_id" to order.id)
        home.detailCancelOrder.performClick()
        waitFor { backend.db.orders.telegram.isNotEmpty() }
        assertTrue(backend.db.orders.telegram[0].startsWith("Пользователь: Айгерим Пассажир,Отмена заказа неприкрепленного к водителю"))
        assertTrue(home.detailCancelOrder.isEnabled)
    }

    @Test
    fun aRefusedOrderIsSentOnceMoreThenTheButtonComesBack() {
        // This handler is registered after the shared routes, so it is asked first. It never
        // answers pass, so every create-new call gets the 422 error.
        backend.on("POST", "v1/order/create-new") { Backend.error(422, "У вас уже есть активный заказ") }
        val home = openCityRide()
        home.edFromAddress.setText("улица Ерубаева 35")
        home.edToAddress.setText("улица Гоголя 51")
        home.edPrice.setText("500")
        home.btnSendOrder.performClick()
        // The refused order is sent a second time; after that the send button is enabled again.
        waitFor { home.btnSendOrder.isEnabled }
        assertEquals(2, backend.requests.count { it.requestUrl!!.encodedPath == "/v1/order/create-new" })
    }

    @Test
    fun theScreenActsOnceOnEachEventAfterItComesBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { controller.get().screen?.view != null }
        openCityRide(controller.get())
        settle()
        // Back from the map pick makes the screen's view again.
        controller.get().findViewById<View>(R.id.tvMapTo).performClick()
        controller.get().waitForScreen<NewMarkers>()
        controller.get().onBackPressed()
        val home = controller.get().waitForScreen<HomeFragment>()
        home.edComment.performClick()
        val dialog = dialogWith(R.id.rvOptions)
        waitFor { dialog.findViewById<RecyclerView>(R.id.rvOptions).adapter?.itemCount == 4 }
        dialog.findViewById<RecyclerView>(R.id.rvOptions).clickItem(1)
        dialog.findViewById<View>(R.id.dialogBtnAddOptions).performClick()
        home.order(500)
        assertEquals(1, backend.requests.count { it.requestUrl!!.encodedPath == "/v1/order-option/update" })

        // Leaving the app and coming back keeps one receiver for each push: the arrived driver is
        // fetched once. (Id 4 is this test's alone: screens of earlier tests still hear the push.)
        controller.pause().resume()
        settle()
        // Stores the id the driverWait handler will fetch, so only this test's fetch is counted.
        LocalData(app).activeOrderCityDriverId = 4
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("driverWait"))
        settle()
        assertEquals(1, backend.requests.count { it.requestUrl!!.encodedPath == "/v1/driver/view" && it.requestUrl!!.queryParameter("id") == "4" })
    }

    @Test
    fun aPastRideIsRepeatedOrReversed() {
        orderAt(OrderStatus.IN_RIDE)
        call("token-passenger", "POST", "v1/order/completed", "order_id" to order.id)
        val activity = startMain()
        // The drawer's "history" item; the screen changes once the drawer has closed
        activity.pick(R.id.nav_history_rides)
        activity.waitForScreen<HistoryRidesFragmentPassenger>()
        val rides = activity.findViewById<RecyclerView>(R.id.rvHistoryRides)
        waitFor { rides.adapter?.itemCount == 1 }
        rides.clickItem(0)
        // Reversing swaps the addresses and keeps the price, so the home form opens with the
        // destination as pickup and 800.
        dialogWith(R.id.reverseOrder).findViewById<View>(R.id.reverseOrder).performClick()
        val home = activity.waitForScreen<HomeFragment>()
        assertEquals(listOf("улица Гоголя 51", "улица Ерубаева 35", "800"),
            listOf(home.edFromAddress, home.edToAddress, home.edPrice).map { it.text.toString() })
    }

    @Test
    fun aNewsNoticeIsShownUntilRead() {
        openCityRide()
        val dialog = dialogWith(R.id.tvNewsTitle)
        assertEquals("Новости", dialog.findViewById<TextView>(R.id.tvNewsTitle).text.toString())
        dialog.findViewById<View>(R.id.btnDialogOk).performClick()
        waitFor { backend.db.main.notices[0].readBy == setOf(1) }
        assertNull(backend.db.main.notices.firstOrNull { 1 !in it.readBy })
    }
}
