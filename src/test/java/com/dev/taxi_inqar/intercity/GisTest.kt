/*
 * Drives the taxi order form on the 2GIS map, both in MapGisActivity and in MainActivity's city
 * card, under Robolectric, after signing in as the first user who is not in driver mode. Helpers
 * chain the UI: openForm reaches the form through the main screen's ivQr tile, searchDialog opens
 * a field's address dialog, and searchAndPick, typeAddress and offerPrice fill the form through
 * its dialogs, each ending with idle(). Results are read from the views, from the MapViewModel of
 * the current activity, and from backend.db and backend.requests. model is resolved lazily once
 * per test, so activity has to be assigned before model is first read.
 */
package com.dev.taxi_inqar.intercity

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.to_gis.FragmentTaxiDriverSearching
import com.dev.taxi_inqar.ui.to_gis.MapGisActivity
import com.dev.taxi_inqar.ui.mainscreen.MainScreenActivity
import com.dev.taxi_inqar.ui.to_gis.MapViewModel
import com.dev.taxi_inqar.ui.to_gis.PassengerOrderFragment
import com.dev.taxi_inqar.ui.to_gis.search_by_address.AddressSuggestionFragment
import com.dev.taxi_inqar.ui.to_gis.search_on_map.SearchOnMap
import com.dev.taxi_inqar.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.MapFragment

/** The 2GIS order form (MapGisActivity) against the backend stand-in and the map SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class GisTest {
    /**
     * Started when the test class is instantiated; JUnit 4 builds a new instance for every test,
     * so each test gets its own backend.
     */
    private val backend = Backend.start()
    private lateinit var activity: AppCompatActivity
    /**
     * Bound to whichever activity is set on first read and kept after that; later reassigning
     * activity does not change it.
     */
    private val model: MapViewModel by lazy { activity.viewModel<MapViewModel>().value }

    @Before
    fun signInPassenger() {
        signIn(backend.db.users.first { !it.modeDriver })
    }

    /** The form as the main screen's QR tile opens it. */
    private fun openForm() {
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ivQr).performClick()
        // The form is built from the Intent the tile started, so it gets the same extras.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MapGisActivity::class.java.name, started.component!!.className)
        activity = Robolectric.buildActivity(MapGisActivity::class.java, started).setup().get()
        idle()
    }


    /**
     * Tapping the field opens the suggestion dialog tagged "search_dialog"; the cast throws if
     * that tag holds another fragment type.
     */
    private fun searchDialog(field: Int): AddressSuggestionFragment {
        activity.findViewById<EditText>(field).performClick()
        idle()
        return activity.supportFragmentManager.findFragmentByTag("search_dialog") as AddressSuggestionFragment
    }

    /** Types [text] into the address dialog of [field] and picks the first address found. */
    private fun searchAndPick(field: Int, text: String) {
        val dialog = searchDialog(field).dialog!!
        dialog.findViewById<EditText>(R.id.et_search).setText(text)
        val list = dialog.findViewById<RecyclerView>(R.id.rcView_city)
        // Waits for the geocode answer to fill at least the first row.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    /**
     * Accepts the typed text with tvReady instead of picking a suggestion.
     */
    private fun typeAddress(field: Int, text: String) {
        val dialog = searchDialog(field).dialog!!
        dialog.findViewById<EditText>(R.id.et_search).setText(text)
        dialog.findViewById<TextView>(R.id.tvReady).performClick()
        idle()
    }

    /**
     * The price sheet adds 50 to the typed price with cPlusFifty, e.g. "1500" becomes 1550 ₸ on
     * the form and 1550 in the order.
     */
    private fun offerPrice(price: String) {
        activity.findViewById<View>(R.id.cOfferPrice).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.etPrice).setText(price)
        sheet.findViewById<View>(R.id.cPlusFifty).performClick()
        sheet.findViewById<View>(R.id.btnReadyPrice).performClick()
        idle()
    }

    @Test
    fun textSearchFillsTheFieldAndThePoint() {
        openForm()
        searchAndPick(R.id.edFrom, "ерубаева")
        assertEquals("улица Ерубаева, 35", activity.findViewById<EditText>(R.id.edFrom).text.toString())
        // LonLat takes longitude first: 73.1033 is the longitude and 49.8073 the latitude.
        assertEquals(LonLat(73.1033, 49.8073), model.fromValue.value)
        val query = backend.requests.last { it.path!!.startsWith("/3.0/items/geocode") }.requestUrl!!
        // The geocode request is limited to this region_id.
        assertEquals("84", query.queryParameter("region_id"))
    }

    @Test
    fun orderFromTheMapFormReachesTheBackend() {
        openForm()
        searchAndPick(R.id.edFrom, "Ерубаева")
        typeAddress(R.id.edTo, "Аэропорт")
        offerPrice("1500")
        assertEquals("1550 ₸", activity.findViewById<TextView>(R.id.tvSetPrice).text.toString())
        activity.findViewById<View>(R.id.cComments).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.etCommentToDriver).setText("Второй подъезд")
            findViewById<View>(R.id.btnCommentReady).performClick()
        }
        activity.findViewById<View>(R.id.orderBtn).performClick()
        idle()

        val search = activity.supportFragmentManager.findFragmentById(R.id.wrapFrame)
        // Placing the order swaps the driver-searching fragment into the form's container.
        assertTrue(search is FragmentTaxiDriverSearching)
        waitFor { backend.db.orders.orders.isNotEmpty() }
        val order = backend.db.orders.orders.single()
        assertEquals("улица Ерубаева, 35", order.locationFrom)
        assertEquals("Аэропорт", order.locationTo)
        assertEquals(1550, order.price)
        assertEquals("Второй подъезд", order.comment)
        // Coordinates are stored as "lat,lon", the reverse of the LonLat order.
        assertEquals("49.8073,73.1033", order.coordinatesFrom)
        // The search screen's status text contains the new order's id.
        waitFor { search!!.requireView().findViewById<TextView>(R.id.tvSearchStatus).text.contains("${order.id}") }
        // The lookup of the address under a fix may answer after the form has gone.
        model.searchAddress("49.8095", "73.0989")
        waitFor { model.searchAddressValue.value == "улица Гоголя, 51" }
    }

    @Test
    fun aNewStartRedrawsTheRouteFromIt() {
        // Picks the destination first and the start second, then reads the one map in the form's
        // fragment inside container, whose position differs between the two screens.
        fun pickToThenFrom(container: Int) {
            searchAndPick(R.id.edTo, "гоголя")
            searchAndPick(R.id.edFrom, "ерубаева")
            val form = activity.supportFragmentManager.findFragmentById(container)!!
            val map = (form.childFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment).map!!
            // single() fails if a route from before the new start is left beside it; the route
            // runs from the start point to the destination.
            assertEquals(listOf(LonLat(73.1033, 49.8073), LonLat(73.0989, 49.8095)), map.bridge.routes.values.single())
        }
        openForm()
        pickToThenFrom(R.id.wrapFrame)
        // The city card's form in MainActivity
        activity = openMain().get()
        // The card opens a dialog whose btnGoToScreen puts the form into container_fragment.
        activity.findViewById<View>(R.id.ivFirstInfo).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnGoToScreen).performClick()
        idle()
        pickToThenFrom(R.id.container_fragment)
    }

    @Test
    fun cityCardFormOrdersInItsOwnPlace() {
        // The service choice's city card opens the same form in MainActivity's container.
        activity = openMain().get()
        activity.findViewById<View>(R.id.ivFirstInfo).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnGoToScreen).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_fragment) is PassengerOrderFragment)
        // Typed addresses without a picked suggestion still allow ordering here.
        typeAddress(R.id.edFrom, "улица Ерубаева, 35")
        typeAddress(R.id.edTo, "Аэропорт")
        // 1000 plus the 50 from the sheet gives the 1050 checked below.
        offerPrice("1000")
        activity.findViewById<View>(R.id.orderBtn).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_fragment) is FragmentTaxiDriverSearching)
        waitFor { backend.db.orders.orders.isNotEmpty() }
        assertEquals(1050, backend.db.orders.orders.single().price)
    }

    @Test
    fun orderNeedsFromToAndPrice() {
        openForm()
        // No price is offered, so the order is refused with a toast, the container keeps the form
        // and no order is stored.
        typeAddress(R.id.edFrom, "Ерубаева 35")
        typeAddress(R.id.edTo, "Аэропорт")
        activity.findViewById<View>(R.id.orderBtn).performClick()
        idle()
        assertEquals("Заполните все поля и информацию", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.wrapFrame) !is FragmentTaxiDriverSearching)
        assertTrue(backend.db.orders.orders.isEmpty())
    }

    @Test
    fun pointPickedOnTheMapComesBackToTheForm() {
        openForm()
        // The dialog's map link starts SearchOnMap for a result; the request is kept so it can be
        // answered below.
        searchDialog(R.id.edTo).dialog!!.findViewById<View>(R.id.tvShowOnMap).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(SearchOnMap::class.java, request).setup()
        val onMap = controller.get()
        idle()
        // A finger drags the map 100 px to the left and 150 px up: its centre moves south-east.
        val mapView = onMap.supportFragmentManager.findFragmentById(R.id.mapFragment)!!.requireView()
        // All three touch events share one timestamp.
        val time = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        // From (300, 300) to (200, 150): 100 px left and 150 px up.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 200f, 150f, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200f, 150f, 0))
        val address = onMap.findViewById<TextView>(R.id.tvAddress)
        waitFor { address.text.isNotEmpty() }
        assertEquals("улица Гоголя, 51", address.text.toString())

        // Done sets the result and finishes; receiveResult then hands that result Intent to the
        // form.
        onMap.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(onMap.isFinishing)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(onMap).resultIntent)
        idle()
        assertEquals("улица Гоголя, 51", activity.findViewById<EditText>(R.id.edTo).text.toString())
        // Compared with a tolerance of 0.001 to allow for the conversion to and from screen
        // pixels.
        assertEquals(73.0989, model.toValue.value!!.lon, 0.001)
        assertEquals(49.8095, model.toValue.value!!.lat, 0.001)
    }
}
