/*
 * Tests a signed-in passenger's courier order screen against an in-process Backend. The screen is
 * opened from MainActivity's service choice, points are picked on the map screen through
 * DeviceMap, and the order goes through the backend. The driver's side is played by calls with the
 * driver's token, whose effects reach the passenger's screen and dialogs. The tests check the
 * stored order's fields, accepting a price offer and rating the finished order, and that an active
 * courier order is not taken for a city ride. They also check that an overlong price and a missing
 * address are refused.
 */
package com.dev.taxi_inqar.ride

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.OrderStatus
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.call
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.waitFor
import kotlinx.android.synthetic.main.fragment_courier.*
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourierTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * The last order the backend holds, read on each use so it follows orders created during the
     * test.
     */
    private val order get() = backend.db.orders.orders.last()

    @Before
    fun start() {
        // Passenger users[0] signed in with location allowed.
        backend = startAsPassenger()
    }

    /**
     * Taps the courier tile of the start screen and waits until the courier fragment has a view.
     */
    private fun openCourier() = startMain().run {
        findViewById<View>(R.id.clCourier).performClick()
        waitForScreen<CourierFragment>()
    }

    /** Picks the point at [lat], [lng] on the map the courier screen opens with [view]. */
    private fun CourierFragment.pick(view: View, lat: Double, lng: Double, address: String): CourierFragment {
        view.performClick()
        val activity = requireActivity()
        val picker = activity.waitForScreen<NewMarkers>()
        // Hands the picker a DeviceMap and pans it, which fires the idle callback the picker
        // registered in onMapReady.
        DeviceMap().apply { picker.onMapReady(map) }.panTo(lat, lng)
        // The geocoded address for the panned point must show before Done is pressed.
        waitFor { picker.requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString() == address }
        picker.requireView().findViewById<View>(R.id.btnDone).performClick()
        // The screen shown after Done is returned, and callers go on with it instead of the
        // fragment they held.
        return activity.waitForScreen()
    }

    @Test
    fun passengerOrdersACourierWithPointsPickedOnTheMap() {
        var courier = openCourier()
        courier = courier.pick(courier.tvCourierFrom, 49.8034, 73.0931, "улица Ерубаева 35")
        courier = courier.pick(courier.tvCourierTo, 49.8099, 73.0859, "улица Гоголя 51")
        assertEquals("улица Ерубаева 35", courier.tvCourierFrom.text.toString())
        courier.edCourierPrice.setText("400")
        courier.edCourierComment.setText("Документы")
        courier.btnCourierOrder.performClick()
        // Waits for both the stored order and the status text, so the order fields and the
        // searching status are read after the create answer.
        waitFor { backend.db.orders.orders.isNotEmpty() && courier.tvCourierStatus.text.isNotEmpty() }
        // Coordinates are stored as lat,lng strings of the panned points.
        assertEquals(listOf("courier", "улица Ерубаева 35", "улица Гоголя 51", "400", "Документы", "49.8034,73.0931", "49.8099,73.0859"),
            listOf(order.orderType, order.locationFrom, order.locationTo, order.price.toString(), order.comment, order.coordinatesFrom, order.coordinatesTo))
        assertEquals(app.getString(R.string.courier_searching), courier.tvCourierStatus.text.toString())
    }

    @Test
    fun aDriversOfferIsAcceptedAndTheFinishedOrderRated() {
        val courier = openCourier()
        // Addresses are set directly, skipping the map picker.
        courier.tvCourierFrom.text = "улица Ерубаева 35"
        courier.tvCourierTo.text = "улица Гоголя 51"
        courier.edCourierPrice.setText("400")
        courier.btnCourierOrder.performClick()
        // Waits for the order and for a socket under key 1, so the driver's offer can reach the
        // app.
        waitFor { backend.db.orders.orders.isNotEmpty() && backend.sockets.containsKey(1) }
        settle() // the answers to what the socket's opening reloads land first

        // The driver offers 450 on the order, which the passenger sees in the offers dialog.
        asDriver("POST", "v1/order/offer-price", "order_id" to order.id, "price" to 450)
        val offers = dialogWith(R.id.rvPriceOffers).findViewById<RecyclerView>(R.id.rvPriceOffers)
        waitFor { offers.adapter?.itemCount == 1 }
        // The dialog's list is measured and laid out by hand, so its first view holder exists.
        offers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        offers.layout(0, 0, 1080, 1920)
        offers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnAcceptPrice).performClick()
        // Accepting makes the order found, with driver 2 and the offered price of 450.
        waitFor { order.status == OrderStatus.FOUND && courier.tvCourierStatus.text.toString() == app.getString(R.string.courier_found) }
        assertEquals(listOf(2, 450), listOf(order.driverId, order.price))

        // Completing the order opens the rating dialog.
        asDriver("POST", "v1/order/completed", "order_id" to order.id)
        val rating = dialogWith(R.id.btnDialogCompletedRateTrip)
        // The good button sets the comment the review stores, checked below together with rating
        // 5.
        rating.findViewById<View>(R.id.btnGood).performClick()
        rating.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting).rating = 5f
        rating.findViewById<View>(R.id.btnDialogCompletedRateTrip).performClick()
        val review = backend.db.orders.reviews.single()
        waitFor { review.ratingForDriver != null }
        assertEquals(5 to "Хорошо", review.ratingForDriver to review.commentForDriver)
    }

    @Test
    fun anActiveCourierOrderIsNotTakenForACityRide() {
        // A delivery is created over the API with the passenger's token before the app starts.
        call("token-passenger", "POST", "v1/order/create-delivery", "location_from" to "улица Ерубаева 35",
            "location_to" to "улица Гоголя 51", "price" to 400, "comment" to "")
        val activity = startMain()
        activity.pick(R.id.nav_order_car)
        settle()
        // With that delivery active, picking the city ride must leave the app on the service
        // choice screen.
        assertTrue(activity.screen is SelectScreenFragment)
    }

    @Test
    fun aPriceTooLongForANumberIsRefused() {
        val courier = openCourier()
        // Eleven digits, which the price check refuses with the enter-price toast.
        courier.edCourierPrice.setText("99999999999")
        courier.btnCourierOrder.performClick()
        assertEquals(app.getString(R.string.enter_order_price), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyAddressIsRefused() {
        val courier = openCourier()
        courier.tvCourierFrom.text = "улица Ерубаева 35"
        courier.edCourierPrice.setText("400")
        courier.btnCourierOrder.performClick()
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast())
        // With no destination, the button stays enabled and no create-delivery request is sent.
        assertTrue(courier.btnCourierOrder.isEnabled)
        assertTrue(backend.requests.none { it.path!!.contains("create-delivery") })
    }
}
