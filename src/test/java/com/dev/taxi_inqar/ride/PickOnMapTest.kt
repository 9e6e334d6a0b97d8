/*
 * Checks choosing a ride's destination on the map and the place suggestions of the search field.
 * The first test goes from the city ride screen to the map picker, pans a DeviceMap and confirms
 * the geocoded address. It then sends an order whose stored coordinates are those of the panned
 * point. The second test runs the PlaceArrayAdapter's filter on a separate thread and reads the
 * one suggestion it gives.
 */
package com.dev.taxi_inqar.ride

import android.view.View
import android.widget.TextView
import backend.Backend
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.dev.taxi_inqar.waitFor
import com.google.android.libraries.places.api.Places
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.PlaceArrayAdapter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PickOnMapTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = startAsPassenger()
    }

    @Test
    fun theDestinationIsPickedOnTheMap() {
        val activity = startMain()
        activity.findViewById<View>(R.id.clCityRide).performClick()
        val start = activity.waitForScreen<HomeFragment>()
        settle() // the city ride's loads land before the map pick replaces it
        start.tvMapTo.performClick()
        val picker = activity.waitForScreen<NewMarkers>()
        // Before any pan, the picker shows the located-here label.
        assertEquals(app.getString(R.string.place_to_you_located), picker.requireView().findViewById<TextView>(R.id.tvLocation).text.toString())
        // Panning fires the picker's idle callback, which looks up the address for the new target.
        DeviceMap().apply { picker.onMapReady(map) }.panTo(49.8101, 73.0861)
        val address = picker.requireView().findViewById<TextView>(R.id.tvSelectedAddress)
        waitFor { address.text.toString() == "улица Гоголя 51" }
        picker.requireView().findViewById<View>(R.id.btnDone).performClick()

        val home = activity.waitForScreen<HomeFragment>()
        // Done returns to a home fragment that holds the picked address as the destination.
        assertEquals("улица Гоголя 51", home.edToAddress.text.toString())
        home.edFromAddress.setText("улица Ерубаева 35")
        home.edPrice.setText("500")
        home.btnSendOrder.performClick()
        waitFor { backend.db.orders.orders.isNotEmpty() }
        // The order keeps the panned point as lat,lng.
        assertEquals("49.8101,73.0861", backend.db.orders.orders[0].coordinatesTo)
    }

    @Test
    fun placesAreSuggestedForTheTypedText() {
        Places.initialize(app, app.getString(R.string.google_maps_key), Locale.getDefault())
        // The adapter gets a Places client initialized with the app's maps key.
        val adapter = PlaceArrayAdapter(app, R.layout.item_place_search, Places.createClient(app))
        // The drop-down filters off the main thread, as the device's filter thread does
        val filter = adapter.filter
        // Joined at once, so the filter's results are in before the count is read.
        Thread { filter.filter("ерубаева") }.apply { start(); join() }
        assertEquals(1, adapter.count)
        val row = adapter.getView(0, null, android.widget.FrameLayout(app)) as TextView
        assertEquals("улица Ерубаева 35, Караганда, Казахстан", row.text.toString())
        // The suggestion carries its place id along with its text.
        assertEquals("place-2", adapter.getItem(0)!!.placeId)
    }
}
