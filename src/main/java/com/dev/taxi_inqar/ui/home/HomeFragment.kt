package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.content.BroadcastReceiver
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.home.addoptions.OptionsAddedAdapter
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.ui.to_gis.MapHelper
import com.dev.taxi_inqar.util.LocalData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import okhttp3.Response
import okio.ByteString
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.bclogic.pulsator4droid.library.PulsatorLayout

class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, PermissionListener {

    companion object {
        const val LOCATION_SETTING_REQUEST = 50
    }

    private var map: GoogleMap? = null
    private var latitudeFrom = 0.0
    private var latitudeTo = 0.0
    private var longitudeFrom = 0.0
    private var longitudeTo = 0.0
    private var coordinatesFrom: String? = null
    private var coordinatesTo: String? = null
    private var currentOrderStatus = 0
    private var priceOffer: Boolean = false
    private lateinit var progressDrawable: CircularProgressDrawable
    private var advertId: Int = 0
    private var driverId: Int = 0
    private var wsManager: WsManager? = null
    private var advertUrl: String = ""
    private var advertLink: String = ""
    private var advertName: String = ""
    private var userType: Int = 0
    private var passengerReady: Boolean = false
    private var offeredPrice: Int = 0
    private var mMessageReceiver: BroadcastReceiver? = null
    private var mMessageReceiverDriverWait: BroadcastReceiver? = null
    private var mMessageReceiverDriverSendGo: BroadcastReceiver? = null
    private var mMessageReceiverDriverCancelOrder: BroadcastReceiver? = null
    private var mMessageReceiverDriverTimeArrive: BroadcastReceiver? = null
    private var mMessageReceiverOfferPrice: BroadcastReceiver? = null
    private var mMessageReceiverOrderComplete: BroadcastReceiver? = null
    private val model: OrdersViewModel by viewModel()
    private val modelAuth: AuthViewModel by viewModel()
    private val modelService: ServicesViewModel by viewModel()
    internal val localData: LocalData by inject()

    private var driverName: String = ""
    private var driverAvatarUrl: String = ""
    private var driverCarNumber: String = ""
    private var driverPhoneNumber: String = ""
    private var driverCarModel: String = ""
    private var driverCarColor: String = ""
    private var driverRaiting: String = ""
    private val minimumPrice = 350
    private var listOptions: List<AddOption> = arrayListOf()
    private var cause: String = ""
    var comment: String = ""
    var countOfPassenger: String = ""
    var countPeople: String = ""
    var dialogOffersPrice: Dialog? = null

    var fromSeacrh: String? = null
    var toSeacrh: String? = null
    var fromHistory = false
    var reverse = false

    private var orderId: Int = 0

    private val locationPermissionCode = 50

    private var driverMarkerOptions = MarkerOptions()
    private var mDriverLocationMarker: Marker? = null
    private lateinit var mainHandler: Handler


    val addedAdapter = OptionsAddedAdapter()
    private var mLocationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    /**
     * 10 * 1000 = 10000 ms.
     */
    private val UPDATE_INTERVAL = (10 * 1000).toLong() /* 10 secs */
    private val FASTEST_INTERVAL: Long = 2
    var latLngTo: String = ""
    var latLngFrom: String = ""
    private val wsStatusListener = object : WsStatusListener() {

        override fun onMessage(bytes: ByteString) {
        }

        // Every message is a JSON object with an "event" string. A message with a missing key or
        // bad JSON throws, and the catch below drops it without changing anything.
        override fun onMessage(text: String) {
            super.onMessage(text)
            try {
                val jsonBit = JSONObject(text)
                val event = jsonBit.getString("event")
                Log.d("socket message", text)
                when (event) {
                    "event_order_time" -> {
                        // "data" is read as a string and parsed again, so the payload is JSON
                        // nested inside a string value.
                        val dataJson = JSONObject(jsonBit.getString("data"))
                        val timeArrive = dataJson.getString("time_arrive")
                        val carJson = dataJson.getJSONObject("car")
                        val carModel = carJson.getString("model")
                        val carNumber = carJson.getString("number")
                        val carColor = carJson.getString("color")
                        val time =
                            "Водитель принял заказ.\nВремя ожидания $timeArrive минут\n\n К Вам приедет $carModel $carColor\nНомер: $carNumber"
                        // requireView() throws when the fragment has no view. That exception also
                        // ends in the catch below, so the text is not updated.
                        requireView().findViewById<TextView>(R.id.tvDriverArrive).text = time
                        model.getActivePassengerOrder("driverLocation")

                    }
                    "event_order_cancel_driver", "event_order_cancel_passenger" -> {
                        model.getActivePassengerOrder("driverLocation")
                    }
                    "event_order_cancel_system" -> {
                        // A system cancel shows the message first, then ends the order locally
                        // without refetching it.
                        rideNotAvailable("Ожидание водителя превысило 30 минут.")
                        orderDone()
                    }
                    "event_driver_offer_price" -> {
                        checkingDialog()
                    }
                    "event_driver_decline_price" -> {
                        checkingDialog()
                    }
                    "event_order_taken" -> {
                        // The pulsing search animation stops once a driver has taken the order.
                        requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                        model.getActivePassengerOrder("driverLocation")
                    }
                    "event_order_complete" -> {
                        // Only this branch checks isAdded. The others reach requireView() or the
                        // view models without that check.
                        if (isAdded) {
                            model.getReviewId(localData.getActiveOrderCityId())
                            // Clearing the state to an empty string stops the polling in
                            // updateTextTask, which only asks for the driver location while the
                            // state is "start_order".
                            localData.setActiveOrderCityState("")
                        }
                    }
                    "event_passenger_accept_price", "event_order_change_price", "event_passenger_reject_price", "event_go", "event_driver_wait", "event_passenger_ready" -> {
                        model.getActivePassengerOrder("driverLocation")

                        if (event == "event_passenger_accept_price") {
                            val dataJson = JSONObject(jsonBit.getString("data"))
                            val price = dataJson.getString("price")
                            // price is kept as a string, while discount_price is read as an int.
                            // getInt throws if the key is missing or not numeric.
                            val discountPrice = dataJson.getInt("discount_price")
                            // A non-zero discount price replaces the regular one
                            if (discountPrice != 0) {
                                requireView().findViewById<TextView>(R.id.tvPriceNew).text = "$discountPrice ₸"
                                localData.setActiveOrderCityPrice(discountPrice.toString())
                            } else {
                                requireView().findViewById<TextView>(R.id.tvPriceNew).text = "$price ₸"
                                localData.setActiveOrderCityPrice(price)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
            }
        }

        override fun onReconnect() {
            // Each socket state is published as its callback name. postValue can be called from
            // any thread and delivers the value on the main thread.
            modelService.getSuccesSocketConnect().postValue("onReconnect")
        }

        override fun onClosing(code: Int, reason: String) {
            modelService.getSuccesSocketConnect().postValue("onClosing")
        }

        override fun onClosed(code: Int, reason: String) {
            modelService.getSuccesSocketConnect().postValue("onClosed")
        }

        override fun onFailure(t: Throwable?, response: Response?) {
            modelService.getSuccesSocketConnect().postValue("onFailure")
        }
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        TODO("Not yet implemented")
    }

    override fun onPermissionRationaleShouldBeShown(
        permission: PermissionRequest?,
        token: PermissionToken?
    ) {
        TODO("Not yet implemented")
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        TODO("Not yet implemented")
    }

    private var firstTry = false
    // Polls the driver position every 5 seconds while an order is in progress
    private val updateTextTask = object : Runnable {
        override fun run() {
            // Both conditions must hold: the order is marked "start_order" locally and
            // currentOrderStatus is above 1.
            if (localData.getActiveOrderCityState() == "start_order" && currentOrderStatus > 1) {
                model.getDriverLocation(localData.getActiveOrderCityDriverId())
            }
            // The task always schedules its next run 5000 ms ahead, even when it skips polling, so
            // it keeps looping until it is removed from mainHandler.
            mainHandler.postDelayed(this, 5000)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        // The minimum zoom and the starting camera zoom are both 5, so the user cannot zoom out
        // beyond the starting view.
        map?.setMinZoomPreference(5.0f)
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(49.76306921, 73.13562004), 5.0f))
        // activity!! throws if the fragment is no longer attached. Enabling the my-location layer
        // without location permission throws a SecurityException, so the layer stays off until
        // permission is given.
        if (MapHelper.isPermissionGiven(activity!!)) {
            map?.isMyLocationEnabled = true

        }
    }
}
