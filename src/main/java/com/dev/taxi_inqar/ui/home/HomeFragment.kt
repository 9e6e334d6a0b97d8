/*
 * Runs the passenger's city-ride screen. It has a form that creates an order from addresses,
 * price, comment and extra options, and a map that follows the device position. Cards then follow
 * an active order through its status codes until the order is finished, cancelled or reviewed.
 * Socket events, local broadcasts and a 5-second driver-location poll mostly reload the active
 * order or open a dialog, and the activePassengerOrder observer then decides what the screen shows
 * and what LocalData keeps. LocalData holds the active order's id, state, addresses, price and
 * driver data for the other callbacks to read, and its state "start_order" gates polling and
 * advert loading. onViewCreated must run before onResume, which reconnects the socket, starts
 * polling and registers the receivers that onPause removes again.
 */
package com.dev.taxi_inqar.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.home.addoptions.OptionsAdapter
import com.dev.taxi_inqar.ui.home.addoptions.OptionsAddedAdapter
import com.dev.taxi_inqar.ui.home.offer_price.DriversOfferAdapter
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.ui.to_gis.MapHelper
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.dev.taxi_inqar.util.loadImageRoundCornersDialog
import com.dev.taxi_inqar.util.loadImageWithoutCenterCropAdvert
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.IOException
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import okio.ByteString
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.bclogic.pulsator4droid.library.PulsatorLayout

/**
 * Order status codes as they arrive in order.status. Only these seven values get their own branch
 * in the activePassengerOrder observer; any other value resets the screen through orderDone.
 * currentOrderStatus holds one of them, or 0 once orderDone has run.
 */
private const val STATUS_NEW = 1

/**
 * Set by the driverGetOrder broadcast and after a successful price accept. Cancelling in this
 * state opens the reason dialog instead of cancelling at once.
 */
private const val STATUS_FOUND = 2

/**
 * Set by the driverWait broadcast, which also fetches the driver shown in the arrival dialog.
 * Cancelling in this state goes through the reason dialog.
 */
private const val STATUS_WILL_MEET_YOU = 4

/**
 * Set by the onTheWay broadcast, which swaps the form for the in-progress card and shows the
 * finish button.
 */
private const val STATUS_DRIVER_WAIT = 5

/**
 * Set by the priceOffer broadcast. In this state the observer collects the offering driver and
 * opens the price-offer list, and the cancel button cancels at once with an empty reason, as for
 * STATUS_NEW.
 */
private const val STATUS_DRIVER_HERE = 9

/**
 * In this state the observer shows the in-progress card with the finish button and an arrival text
 * built from the car data. Cancelling goes through the reason dialog.
 */
private const val STATUS_DRIVER_GO = 10

/**
 * Set by the driverSetTimeArrive broadcast. The arrival text is written only while it is blank, so
 * the text placed by the socket's event_order_time message is kept.
 */
private const val STATUS_TIME_ARRIVE = 12

/**
 * Acts as the click listener for every button wired in onViewCreated and as the map callback
 * passed to getMapAsync. The Dexter permission callbacks are not registered by any code in this
 * class.
 */
class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, PermissionListener {

    companion object {
        /**
         * Has the same value as locationPermissionCode. Only the private field is compared in
         * onRequestPermissionsResult.
         */
        const val LOCATION_SETTING_REQUEST = 50
        /**
         * Packs the launch arguments under the keys that onViewCreated and getFromHistory read
         * back. A key spelled as it stands here, such as "fromSeacrh", must be spelled the same on
         * both sides. from, to and price are used only when fromHistory or reverse is true.
         */
        fun newInstance(
            fromHistory: Boolean,
            reverse: Boolean,
            from: String,
            to: String,
            price: String,
            fromSeacrh: String,
            toSeacrh: String
        ): HomeFragment {
            val args = Bundle()
            args.putBoolean("fromHistory", fromHistory)
            args.putBoolean("reverse", reverse)
            args.putString("from", from)
            args.putString("to", to)
            args.putString("price", price)
            args.putString("fromSeacrh", fromSeacrh)
            args.putString("toSeacrh", toSeacrh)
            // The arguments are attached before the fragment is added, which onViewCreated relies
            // on when it reads them through arguments!!.
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onMapReady and null until then. Every map call uses ?., so camera moves and markers
     * are skipped while the map is still loading.
     */
    private var map: GoogleMap? = null
    /**
     * Latest device position, written by onLocationChanged. When no search coordinates are stored,
     * the send button joins latitudeFrom and longitudeFrom as the pickup coordinates.
     */
    private var latitudeFrom = 0.0
    private var latitudeTo = 0.0
    private var longitudeFrom = 0.0
    private var longitudeTo = 0.0
    /**
     * Coordinate strings copied from the active order in each status branch. A null value from the
     * server leaves the previous string in place.
     */
    private var coordinatesFrom: String? = null
    private var coordinatesTo: String? = null
    /**
     * Chooses between an immediate cancel and the reason dialog in onClick. It also gates driver
     * polling: updateTextTask polls only when this is above STATUS_NEW.
     */
    private var currentOrderStatus = 0
    /**
     * Read where a known driver car would open the offers list. While it is false, checkingDialog
     * runs in both the STATUS_DRIVER_HERE branch and postGetDriverByIdForPrice.
     */
    private var priceOffer: Boolean = false
    /**
     * Spinner drawable shared by image loads. It is created in onViewCreated before any observer
     * that loads an avatar or an advert can fire.
     */
    private lateinit var progressDrawable: CircularProgressDrawable
    /**
     * Filled together with advertUrl, advertLink and advertName by the advertValue observer. An id
     * of 0 means no advert click is reported to the server.
     */
    private var advertId: Int = 0
    private var driverId: Int = 0
    private var wsManager: WsManager? = null
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private var advertUrl: String = ""
    private var advertLink: String = ""
    private var advertName: String = ""
    /**
     * Sent with switchUserType when the stored role is still driver; no code in this class changes
     * it from 0.
     */
    private var userType: Int = 0
    /**
     * Set to true as soon as the driver-arrival dialog is built, and back to false when the
     * passenger taps finish. While it is true, repeated order reloads in STATUS_WILL_MEET_YOU and
     * the postDriverForArriveDialog observer do not open the dialog again.
     */
    private var passengerReady: Boolean = false
    /**
     * Driver's proposed price taken from order.driver_price or the stored copy. When it is
     * non-zero, postGetDriverById passes it to driverGetOrder so the card shows it instead of the
     * stored order price.
     */
    private var offeredPrice: Int = 0
    /**
     * The seven receivers are created in onViewCreated, registered in onResume and unregistered in
     * onPause. The !! in onResume depends on onViewCreated having run first.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    private var mMessageReceiverDriverWait: BroadcastReceiver? = null
    private var mMessageReceiverDriverSendGo: BroadcastReceiver? = null
    private var mMessageReceiverDriverCancelOrder: BroadcastReceiver? = null
    private var mMessageReceiverDriverTimeArrive: BroadcastReceiver? = null
    private var mMessageReceiverOfferPrice: BroadcastReceiver? = null
    private var mMessageReceiverOrderComplete: BroadcastReceiver? = null
    /**
     * The JvmName renames keep the Kotlin getters of model, modelAuth, modelService and localData
     * from clashing on the JVM with the explicit getModel, getModelAuth, getModelService and
     * getLocalData functions at the end of the class.
     */
    @get:JvmName("modelKoin")
    private val model: OrdersViewModel by viewModel()
    @get:JvmName("modelAuthKoin")
    private val modelAuth: AuthViewModel by viewModel()
    @get:JvmName("modelServiceKoin")
    private val modelService: ServicesViewModel by viewModel()
    @get:JvmName("localDataKoin")
    internal val localData: LocalData by inject()

    /**
     * Driver data from a price offer. It is filled from order.tempDriverEntity or from
     * postGetDriverByIdForPrice and then copied into LocalData. driverPhoneNumber is assigned only
     * in the latter.
     */
    private var driverName: String? = null
    private var driverAvatarUrl: String? = null
    private var driverCarNumber: String? = null
    private var driverPhoneNumber: String? = null
    private var driverCarModel: String? = null
    private var driverCarColor: String? = null
    private var driverRaiting: String? = null
    /**
     * Lowest editable price from which a decrease is still allowed. Because decreasing subtracts
     * 50, 350 becomes 300, the same floor the send button enforces.
     */
    private val minimumPrice = 350
    /**
     * Options picked in the options dialog and shown by addedAdapter. After a successful create
     * they are sent as comma-joined ids; while an order is started, removing one also deletes it
     * on the server.
     */
    private var listOptions: MutableList<AddOption> = ArrayList()
    /**
     * Cancel reason set by the radio buttons in the reason dialog, with any free text appended on
     * confirm. The postPassengerCancelOrderEvent observer sends it with createCancelReason; the
     * immediate cancels clear it to "".
     */
    private var cause: String = ""
    /**
     * comment and countOfPassenger together build the edComment text. For example, comment
     * "luggage" with countOfPassenger set gives "luggage, " followed by the passenge_rs string and
     * the count. countPeople keeps the raw count so the dialog can be refilled.
     */
    var comment: String = ""
    var countOfPassenger: String = ""
    var countPeople: String = ""
    /**
     * Kept so checkingDialog can tell whether the offers list is already on screen and only needs
     * a refresh event.
     */
    var dialogOffersPrice: Dialog? = null

    /**
     * Launch arguments read in onViewCreated. getFromHistory checks fromHistory first, then
     * reverse, then the two search strings.
     */
    var fromSeacrh: String? = null
    var toSeacrh: String? = null
    var fromHistory = false
    var reverse = false

    /**
     * Id returned for the last created order. It is copied to LocalData and used to attach the
     * chosen options.
     */
    private var orderId: Int = 0

    /**
     * Request code compared in onRequestPermissionsResult.
     */
    private val locationPermissionCode = 50

    /**
     * Rebuilt for every driver location. onLocationChanged calls map.clear on each device fix,
     * which also removes the markers added from it.
     */
    private var driverMarkerOptions = MarkerOptions()
    private var mDriverLocationMarker: Marker? = null
    /**
     * Main-looper handler that runs updateTextTask. It is created in onViewCreated and must exist
     * before onResume posts to it.
     */
    private lateinit var mainHandler: Handler


    /**
     * Adapter for the chosen options, bound to rvAddedOptions at the end of onViewCreated.
     */
    val addedAdapter = OptionsAddedAdapter()
    /**
     * Request used when location updates are registered. startLocationUpdates sets a high-accuracy
     * request; a successful settings check in showEnableLocationSetting replaces it with the
     * balanced one.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * At most one callback is active at a time: registerLocationListener removes the previous one,
     * and onPause removes it and sets this to null so onStart can start again.
     */
    var locationCallback: LocationCallback? = null
    /**
     * High-accuracy updates every 10 s, accepting updates as often as every 2 s.
     */
    private val UPDATE_INTERVAL = (10 * 1000).toLong() /* 10 secs */
    private val FASTEST_INTERVAL: Long = 2000 /* 2 sec */
    /**
     * Coordinate strings joined by the send button. They are kept so the single retry in the
     * postCreateError observer sends the same coordinates.
     */
    var latLngTo: String = ""
    var latLngFrom: String = ""
    /**
     * Handed to the socket manager on every setupSocket call. Each text frame is JSON with an
     * "event" name, and for some events a "data" field that is itself a JSON string.
     */
    private val wsStatusListener = object : WsStatusListener() {

        // Binary frames carry nothing this screen reads and are ignored.
        override fun onMessage(bytes: ByteString) {
        }

        override fun onMessage(text: String) {
            super.onMessage(text)
            // Any parse error, missing key or missing view is caught and dropped. A bad frame
            // therefore leaves the screen unchanged instead of ending the app.
            try {
                val jsonBit = JSONObject(text)
                val event = jsonBit.getString("event")
                Log.d("socket message", text)
                when (event) {
                    "event_order_time" -> {
                        // "data" holds JSON as a string, so it is parsed a second time. The
                        // Russian message names the wait time in minutes and the car model, color
                        // and plate; for example, time_arrive "7" gives a seven-minute text. The
                        // order is then reloaded.
                        val dataJson = JSONObject(jsonBit.getString("data"))
                        val timeArrive = dataJson.getString("time_arrive")
                        val carJson = dataJson.getJSONObject("car")
                        val carModel = carJson.getString("model")
                        val carNumber = carJson.getString("number")
                        val carColor = carJson.getString("color")
                        val time =
                            "Водитель принял заказ.\nВремя ожидания $timeArrive минут\n\n К Вам приедет $carModel $carColor\nНомер: $carNumber"
                        requireView().findViewById<TextView>(R.id.tvDriverArrive).text = time
                        model.getActivePassengerOrder("driverLocation")

                    }
                    "event_order_cancel_driver", "event_order_cancel_passenger" -> {
                        // A cancel by either side only triggers a reload. The observer's else
                        // branch then resets the form when the order is no longer in one of the
                        // seven states.
                        model.getActivePassengerOrder("driverLocation")
                    }
                    "event_order_cancel_system" -> {
                        // System cancel: shows the message dialog and resets the form and all
                        // active-order data through orderDone.
                        rideNotAvailable("Ожидание водителя превысило 30 минут.")
                        orderDone()
                    }
                    "event_driver_offer_price" -> {
                        // An offer and a decline both go through checkingDialog. If the offers
                        // list is showing it gets a refresh event, otherwise the list is opened
                        // and loaded.
                        checkingDialog()
                    }
                    "event_driver_decline_price" -> {
                        checkingDialog()
                    }
                    "event_order_taken" -> {
                        // A driver took the order, so the search pulse stops. The reload then
                        // fills the driver card.
                        requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                        model.getActivePassengerOrder("driverLocation")
                    }
                    "event_order_complete" -> {
                        // Starts the review flow only while attached. getReviewId answers in the
                        // postReviewId observer, and clearing the state to "" stops driver
                        // polling.
                        if (isAdded) {
                            model.getReviewId(localData.getActiveOrderCityId())
                            localData.setActiveOrderCityState("")
                        }
                    }
                    "event_passenger_accept_price", "event_order_change_price", "event_passenger_reject_price", "event_go", "event_driver_wait", "event_passenger_ready" -> {
                        // All of these events reload the active order. An accepted price also
                        // updates the shown price right away from the event data.
                        model.getActivePassengerOrder("driverLocation")

                        if (event == "event_passenger_accept_price") {
                            // Example: price "1000" with discount_price 800 shows "800 ₸" and
                            // stores "800"; with discount_price 0 it shows and stores "1000".
                            val dataJson = JSONObject(jsonBit.getString("data"))
                            val price = dataJson.getString("price")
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

        // Socket state changes are reported to succesSocketConnect as plain strings. postValue is
        // used because it may be called from any thread.
        override fun onReconnect() {
            modelService.succesSocketConnect.postValue("onReconnect")
        }

        override fun onClosing(code: Int, reason: String) {
            modelService.succesSocketConnect.postValue("onClosing")
        }

        override fun onClosed(code: Int, reason: String) {
            modelService.succesSocketConnect.postValue("onClosed")
        }

        override fun onFailure(t: Throwable?, response: okhttp3.Response?) {
            modelService.succesSocketConnect.postValue("onFailure")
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

    /**
     * Allows one repeated getReviewId when a review list comes back empty. It is shared by the
     * postReviewId and postReviewIdPassenger observers and only ever set to true.
     */
    private var firstTry = false
    /** Set once a failed order has been sent again; the send button clears it. */
    private var createRetried = false
    // Polls the driver position every 5 seconds while an order is in progress
    private val updateTextTask = object : Runnable {
        override fun run() {
            // The condition reads the stored state and driver id. It is checked on each tick, and
            // the task reposts itself either way, so polling resumes by itself once an order
            // reaches STATUS_FOUND or later. onResume starts the loop and onPause removes it.
            if (localData.getActiveOrderCityState() == "start_order" && currentOrderStatus > STATUS_NEW) {
                model.getDriverLocation(localData.getActiveOrderCityDriverId())
            }
            mainHandler.postDelayed(this, 5000)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Runs once getMapAsync delivers the map. The camera starts at a fixed point at zoom 5,
        // the lowest allowed, until the first location fix moves it to zoom 16. The my-location
        // layer is enabled only when MapHelper reports the permission.
        map = googleMap

        map?.setMinZoomPreference(5.0f)
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(49.76306921, 73.13562004), 5.0f))
        if (MapHelper.isPermissionGiven(activity!!)) {
            map?.isMyLocationEnabled = true

        }
    }



    /**
     * Only inflates the layout; the views are looked up and wired in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  = inflater.inflate(R.layout.fragment_home, container, false)


    override fun onClick(v: View?) {
        // Single click dispatcher for all the views that onViewCreated registers with this
        // fragment.
        when (v?.id) {

            R.id.btnSendOrder -> {
                // Checks run in this order: empty price, price below 300, then an empty address.
                // Each failure shows a toast and leaves the button enabled. For example, "250"
                // stops at the minimum-price toast.
                if (edPrice.text.isNotEmpty()){
                    if(edPrice.text.toString().toInt() >= 300){
                        if(edFromAddress.text.isNotEmpty() && edToAddress.text.isNotEmpty() && edPrice.text.isNotEmpty()){

                            // The button is disabled before the request so a second tap cannot
                            // create a second order. The create observers re-enable it.
                            // createRetried is cleared so the error observer may resend once for
                            // this tap.
                            btnSendOrder.setBackgroundResource(R.drawable.rounded_pressed )
                            btnSendOrder.isEnabled = false
                            createRetried = false

                            // Search coordinates picked on the map take priority: fromSearchLat
                            // "1.5" and fromSearchLong "2.5" give "1.5,2.5". Otherwise the device
                            // position doubles are joined the same way.
                            latLngFrom = if(localData.fromSearchLat.isNullOrEmpty())
                                latitudeFrom.toString() + "," + longitudeFrom.toString()
                            else
                                localData.fromSearchLat + "," + localData.fromSearchLong

                            latLngTo = if(localData.toSearchLat.isNullOrEmpty())
                                latitudeTo.toString() + "," + longitudeTo.toString()
                            else
                                localData.toSearchLat + "," + localData.toSearchLong

                            // When the joined from string equals either of these two names, the
                            // order is created with empty coordinates; otherwise both joined
                            // strings are sent.
                            if (latLngFrom == "IntercityPassengerDriversListFragment"
                                || latLngFrom == "IntercityPassengerOrderFragment"){

                                model.createOrder(edFromAddress.text.toString(), edToAddress.text.toString(),
                                    edPrice.text.trim().toString().toInt(), edComment.text.toString(), "", "")
                            }else{

                                model.createOrder(edFromAddress.text.toString(), edToAddress.text.toString(),
                                    edPrice.text.trim().toString().toInt(), edComment.text.toString(), latLngFrom, latLngTo)
                            }
                        }else{

                            Toast.makeText(activity, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show()
                        }
                    }else{

                        Toast.makeText(activity, getString(R.string.min_order_price), Toast.LENGTH_SHORT).show()
                    }
                }else{

                    Toast.makeText(activity, getString(R.string.enter_order_price), Toast.LENGTH_SHORT).show()
                }
            }

            // Tapping the comment field opens the options dialog, which builds the comment text
            // itself.
            R.id.edComment -> { showAddOptionsDlg() }

            R.id.btnCancelOrder -> {

                // Drops the stored search addresses and from-coordinates before cancelling.
                clearCache()

                // The button looks pressed and is disabled before the status is checked. In this
                // class only the reason dialog's cancel link turns it back on.
                requireView().btnCancelOrder.setBackgroundResource(R.drawable.back_cancel_order_pressed)
                requireView().btnCancelOrder.isEnabled = false
                requireView().btnCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.cancel_pressed))

                // При статусах 1 и 9 заказ отменяется сразу, при остальных - через диалог
                when (currentOrderStatus) {

                    // Searching with no driver: cancels at once with an empty reason and clears
                    // the state so polling stops. The result arrives in
                    // postPassengerCancelOrderEvent or its error observer.
                    STATUS_NEW -> {

                        requireView().pulsator.stop()
                        model.passengerCancelOrder(localData.activeOrderCityId)
                        cause = ""
                        localData.activeOrderCityState = ""
                    }

                    // STATUS_FOUND, STATUS_WILL_MEET_YOU, STATUS_DRIVER_WAIT, STATUS_DRIVER_GO and
                    // STATUS_TIME_ARRIVE all open the reason dialog. The dialog sends the cancel
                    // only after a reason is picked.
                    STATUS_FOUND -> {

                        showCancelOrderDlg()
                    }

                    STATUS_WILL_MEET_YOU -> {

                        showCancelOrderDlg()
                    }

                    STATUS_DRIVER_WAIT -> {

                        showCancelOrderDlg()
                    }

                    // The price-offer state cancels at once, like STATUS_NEW, without asking for a
                    // reason.
                    STATUS_DRIVER_HERE -> {

                        requireView().pulsator.stop()
                        model.passengerCancelOrder(localData.activeOrderCityId)
                        cause = ""
                        localData.activeOrderCityState = ""
                    }

                    STATUS_DRIVER_GO -> {

                        showCancelOrderDlg()
                    }

                    STATUS_TIME_ARRIVE -> {

                        showCancelOrderDlg()
                    }
                }
            }

            R.id.detailCancelOrder -> {

                // Cancel from the detail card uses the driverless cancel call. Success clears the
                // state and restarts MainActivity; an error re-enables this button and reloads the
                // order.
                clearCache()

                requireView().detailCancelOrder.setBackgroundResource(R.drawable.back_cancel_order_pressed)
                requireView().detailCancelOrder.isEnabled = false
                requireView().detailCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.cancel_pressed))

                model.passengerCancelOrderWithoutDriver(localData.activeOrderCityId)
            }

            R.id.detailBtnChangePrice -> {

                // Sends whatever number the editable field holds. passengerChangePriceEvent
                // re-enables and hides the button on success; passengerChangePriceError re-enables
                // it and reloads.
                requireView().detailBtnChangePrice.setBackgroundResource(R.drawable.rounded_pressed)
                requireView().detailBtnChangePrice.isEnabled = false
                model.passengerChangePrice(localData.activeOrderCityId, requireView().detailTvEditablePrice.text.toString().toInt())
            }

            R.id.ivCloseCard -> {

                // Returns from the detail card to the short form card and copies the edited price
                // into the short price text.
                requireView().cardViewShowMore.visibility = View.GONE
                requireView().cardViewStartOrder.visibility = View.VISIBLE
                requireView().tvPrice.text = requireView().detailTvEditablePrice.text
            }

            R.id.btnOrderDone -> {

                // Finishing also clears passengerReady, so the next order's arrival dialog can
                // appear. The server answer comes to passengerOrderDonePost or
                // passengerOrderDoneError.
                requireView().btnOrderDone.setBackgroundResource(R.drawable.rounded_pressed)
                requireView().btnOrderDone.isEnabled = false
                model.passengerOrderDone(localData.activeOrderCityId)
                passengerReady = false
            }

            R.id.tvMapFrom -> {

                hideKeyboard()

                // Opens the map picker in "from" mode on the back stack. commit only schedules the
                // transaction, so this view still exists when saveValues copies the typed
                // addresses right after.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.container_fragment, NewMarkers.newInstance("from"))
                    ?.addToBackStack("HomeFragment")
                    ?.commit()
                // Keeps the typed addresses in LocalData so getFromHistory can put them back when
                // this screen is shown again.
                saveValues()
            }

            R.id.tvMapTo -> {

                hideKeyboard()

                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.container_fragment, NewMarkers.newInstance("to"))
                    ?.addToBackStack("HomeFragment")
                    ?.commit()
                saveValues()
            }

            R.id.ivCallProgress -> {

                val call = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL only opens the dialer with the stored driver number; nothing is
                // called without the user.
                call.data = Uri.parse("tel:${localData.activeDriverPhone}")
                startActivity(call)
            }

            R.id.detailIvDetailEdit -> {

                // The mode is read from the icon. While the edit icon is shown, a tap switches to
                // the done icon and unlocks both address fields. Otherwise the tap sends the
                // edited addresses, and passengerChangeAddressEvent restores the icon and locks
                // the fields on success.
                if (requireView().detailIvDetailEdit.drawable.constantState == resources.getDrawable(R.drawable.ic_edit_detail_order).constantState) {
                    requireView().detailIvDetailEdit.setImageResource(R.drawable.edit_pencil_done)
                    setEditableEditText(requireView().detailTvFrom)
                    setEditableEditText(requireView().detailTvWhere)
                }else { // Если мы нажали не на редактирование, а в режиме редактирования
                    model.passengerChangeAddress(localData.activeOrderCityId, requireView().detailTvFrom.text.toString(), requireView().detailTvWhere.text.toString())
                }
            }

            // Opens the detail card filled with the stored from, to and price of the active order.
            R.id.ivShowMore -> { showOrderDetail(localData.activeOrderCityFrom, localData.activeOrderCityTo, localData.activeOrderCityPrice) }

            R.id.detailTvDecreasePrice -> {

                // The check runs on the current value before subtracting 50. For example, 350 is
                // allowed and becomes 300, while 340 shows the minimum-price toast.
                if(requireView().detailTvEditablePrice.text.toString().toInt() >= minimumPrice) {

                    decreasePrice()
                }else{

                    Toast.makeText(activity, getString(R.string.min_order_price), Toast.LENGTH_SHORT).show()
                }
            }

            // Raising the price has no upper bound here.
            R.id.detailTvIncreasePrice -> { increasePrice() }

            R.id.ivGetFirst ->{

                Toast.makeText(activity, "Click", Toast.LENGTH_SHORT).show()
            }

            R.id.ivUserAdvert ->{

                // A click is reported only for a known advert id. A failure to open the link, such
                // as no app for it or an empty link, is swallowed.
                if(isAdded){

                    if(advertId != 0){

                        model.clickAdvert(advertId)
                    }

                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(advertLink))) }
                    catch (e: Exception) {}
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup runs in this order: socket manager, toolbar, arguments, network callback, notices,
        // push token, device info and version check, progress drawable and handler, advert, click
        // listeners, role switch, form fill, map, location, receivers, then all LiveData
        // observers.
        super.onViewCreated(view, savedInstanceState)

        // Fetched here so the network callback and setupSocket in onResume find a manager already
        // in place.
        wsManager = SocketSingleton.getInstance(requireActivity(), getLocalData().userId)
        val toolbar =
            requireActivity().findViewById(R.id.toolbarMain) as androidx.appcompat.widget.Toolbar
        val arrowBack =
            requireActivity().findViewById(R.id.arrowBack) as ImageView
        val toolbarTitle =
            requireActivity().findViewById(R.id.tvTitle) as TextView
        arrowBack.visibility = View.VISIBLE
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.text = getString(R.string.city_rides)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(
            false
        )
        (requireActivity() as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(false)
        ((requireActivity() as AppCompatActivity)).supportActionBar?.setDisplayShowTitleEnabled(
            false
        )
        // The toolbar's back arrow replaces this screen with the type-selection screen and keeps
        // this one on the back stack.
        arrowBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.container_fragment, SelectScreenFragment.newInstance())
                    ?.addToBackStack("SelectedScreenFragment")
                    ?.commit()
            }
        })
        // arguments!! requires that the fragment was built through newInstance or was otherwise
        // given arguments.
        fromHistory = arguments!!.getBoolean("fromHistory")
        reverse = arguments!!.getBoolean("reverse")
        fromSeacrh = arguments?.getString("fromSeacrh")
        toSeacrh = arguments?.getString("toSeacrh")

        // Each change of the online flag runs getFromHistory again, refilling the form or
        // reloading the active order.
        getModel().connectionOnline.observe(viewLifecycleOwner, Observer {
            getFromHistory()
        })
        val tvPriceWithoutDiscount =
            requireView().findViewById(R.id.tvPriceWithoutDiscount) as TextView
        val tvPriceWithoutDiscountForShadow =
            requireView().findViewById(R.id.tvPriceWithoutDiscount) as TextView
        // Adds strike-through to the flags the view already has. Both lookups return the same
        // view, so this crosses out the old price shown next to a discount.
        tvPriceWithoutDiscount.paintFlags =
            tvPriceWithoutDiscountForShadow.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Network callbacks arrive off the main thread, so the online flag is set with
            // postValue. The socket is reconnected only while the fragment is resumed, but the
            // flag is posted in either case.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (isResumed)
                        setupSocket()
                    getModel().connectionOnline.postValue("true")

                }

                override fun onLost(network: Network) {
                    wsManager?.stopConnect()
                    getModel().connectionOnline.postValue("false")


                }
            }
            // From API 24 the default network is watched. Older versions watch any network that
            // has internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else { // for api 21,22,23 >= LOLLIPOP
                val builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                val networkRequest = builder.build()

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            }
            // Kept so onDestroyView can unregister exactly this callback.
            registeredNetworkCallback = networkCallback
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
        // The answer arrives in noticeValue, whose observer opens the news dialog.
        getModelService().getNotice()
        try {
            // When the push token is available, it is saved on the server and in LocalData. An
            // exception while asking for it is ignored, so the rest of the setup still runs.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
                OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    getModelAuth().saveToken(getLocalData().userId, instanceIdResult.token)
                    getLocalData().firebaseToken = instanceIdResult.token
                })
        } catch (e: Exception) {

        }
        // Reports the fixed app version from getAppVersion together with the device description
        // built by getDeviceInfo.
        getModelAuth().sendDeviceInfo(getAppVersion(), getDeviceInfo())
        // A stored version of 0 means none has been saved yet, so the current version is
        // requested.
        if (getLocalData().version == 0) {
            getModelAuth().getCurrentVersion()
        }
        // A newer app version is required
        if (33 < getLocalData().version) {
            // The stored version is compared with the app version 33: a stored 34 opens the
            // blocking update dialog, while 33 or lower does nothing.
            showErrorVersion()
        }

        // Both objects must exist before onResume, which posts to mainHandler, and before any
        // observer loads an image.
        progressDrawable = getProgressDrawable(requireActivity())
        mainHandler = Handler(Looper.getMainLooper())
        // The advert is fetched only when no order is started. The status branches hide it again
        // once an order is shown.
        if (getLocalData().activeOrderCityState != "start_order") {
            getModel().getAdvert()
        }
        requireView().findViewById<Button>(R.id.btnOrderDone).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btnSendOrder).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivShowMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCloseCard).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edComment).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.detailIvDetailEdit).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.detailTvIncreasePrice).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.detailTvDecreasePrice).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.detailBtnChangePrice).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.detailCancelOrder).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCancelOrder).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivGetFirst).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUserAdvert).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCallProgress).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMapFrom).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMapTo).setOnClickListener(this)


        // A stored driver role is switched to passenger on the server and locally before the form
        // is filled.
        if (getLocalData().role == "driver") {

            getModelAuth().switchUserType(getLocalData().userId, userType)
            getLocalData().role = "passenger"


        }
        // Fills the form once now. The connectionOnline observer does it again on every change of
        // connectivity.
        getFromHistory()

        // Reuses a map fragment that is already attached to the map container and creates one only
        // when none is found. getMapAsync then leads to onMapReady.
        var fragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        if (fragment == null) {
            val transaction = fragmentManager?.beginTransaction()
                ?: throw java.lang.NullPointerException()
            fragment = SupportMapFragment.newInstance()
            transaction.replace(R.id.map, fragment).commit()
        }
        fragment?.getMapAsync(this)
        MapHelper.getLocation(requireActivity())



        // Asks for balanced-accuracy location settings. On success it registers the location
        // listener; on a resolvable failure it shows the system prompt.
        showEnableLocationSetting()

        // Handles the "driverGetOrder" broadcast. The status is set even while detached; the view
        // work and the reload run only while attached.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_FOUND
                if (isAdded) {
                    requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                    getModel().getActivePassengerOrder("driverLocation")

                }
            }
        }
        // Handles "priceOffer": opens or refreshes the offers list and fetches the offering
        // driver's details. That answer arrives in postGetDriverByIdForPrice.
        mMessageReceiverOfferPrice = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_DRIVER_HERE
                if (isAdded) {
                    checkingDialog()
                    getModel().getDriverByIdForPrice(getLocalData().activeOrderCityDriverId)

                }
            }
        }
        // Handles "driverWait": reloads the order and fetches the driver for the arrival dialog.
        // That answer arrives in postDriverForArriveDialog.
        mMessageReceiverDriverWait = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_WILL_MEET_YOU
                if (isAdded) {
                    getModel().getActivePassengerOrder("driverLocation")
                    getModel().getDriverForArriveDialog(getLocalData().activeOrderCityDriverId)
                }
            }
        }
        // Handles "orderComplete": asks for the review id and clears the started state so polling
        // stops.
        mMessageReceiverOrderComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isAdded) {
                    getModel().getReviewId(getLocalData().activeOrderCityId)
                    getLocalData().activeOrderCityState = ""
                }
            }
        }

        // Handles "driverCancelOrder": clears the state and restarts MainActivity in a fresh task,
        // so this screen is rebuilt from scratch.
        mMessageReceiverDriverCancelOrder = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isAdded) {
                    getLocalData().activeOrderCityState = ""

                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        }
        // Handles "onTheWay" by switching the views directly, without a reload.
        mMessageReceiverDriverSendGo = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_DRIVER_WAIT
                if (isAdded) {
                    requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility =
                        View.GONE
                    requireView().findViewById<Button>(R.id.btnOrderDone).visibility =
                        View.VISIBLE
                }
            }
        }
        // Handles "driverSetTimeArrive". The reload runs only when the intent carries a timeArrive
        // extra.
        mMessageReceiverDriverTimeArrive = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_TIME_ARRIVE
                if (isAdded) {
                    val time = intent.hasExtra("timeArrive")
                    if (time) {
                        getModel().getActivePassengerOrder("driverLocation")
                    }
                }
            }
        }
        // Each notice received opens the news dialog with its image, HTML title and body, and id.
        getModelService().noticeValue.observe(viewLifecycleOwner, Observer {
            it?.let {

                showNews(
                    it.imageUrl,
                    it.title,
                    it.text,
                    it.id.toString()
                )
            }
        })
        // A present advert is shown and its id and link are kept for clicks. A null value hides
        // the advert image. Both paths hide the progress bar.
        getModel().advertValue.observe(viewLifecycleOwner, Observer {
            it?.let {
                advertId = it.id
                advertName = it.name
                advertUrl = it.imageUrl
                advertLink = it.link
                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivUserAdvert).loadImageWithoutCenterCropAdvert(
                    it.imageUrl,
                    progressDrawable
                )
                hideProgress()
            } ?: run {
                hideProgress()
                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.GONE
            }
        })
        getModel().advertValueError.observe(viewLifecycleOwner, Observer {

            requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.GONE
            hideProgress()
        })
        getModel().rideWithoutCommentNotFound.observe(viewLifecycleOwner, Observer {
            hideProgress()
        })
        getModel().postPassengerReviewDone.observe(viewLifecycleOwner, Observer {
            hideProgress()
        })
        // Central handler for the active order. Each status branch writes the views and LocalData,
        // then stores the status and hides the advert.
        getModel().activePassengerOrder.observe(viewLifecycleOwner, Observer {
            it?.let { order ->
                order.type?.let { type ->
                    if (type.toInt() == 1) {
                        // Only orders whose type parses to 1 reach this when; any other type
                        // leaves the screen unchanged.
                        when (order.status) {
                            STATUS_NEW -> {
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).start()
                                // An id of 0 is not stored, so the previously stored id is kept.
                                if (order.id != 0)
                                    getLocalData().activeOrderCityId = order.id
                                // A price of 0 leaves the form card in place. A priced order
                                // switches to the detail card with the editable price.
                                if (order.price != 0) {
                                    requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility =
                                        View.GONE
                                    requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility =
                                        View.VISIBLE
                                    // Example: price 1000 and discount_price 800 show 800 as the
                                    // editable price and 1000 with the tenge sign crossed out, and
                                    // mark the order as percent-priced. The increase and decrease
                                    // buttons then work from the crossed-out 1000.
                                    if (order.discount_price != 0) {
                                        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                            order.discount_price.toString()
                                        requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text =
                                            "${order.price} ${getString(R.string.tenge)}"
                                        getLocalData().setIsPercent(true)
                                        getLocalData().setPercentCount(order.discount_price)

                                    } else {
                                        getLocalData().setIsPercent(false)
                                        getLocalData().setPercentCount(order.discount_price)
                                        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                            order.price.toString()
                                    }
                                    // This branch stores the undiscounted price. The later
                                    // branches store the discounted one when it is non-zero.
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                }
                                if (order.location_from != null) {
                                    requireView().findViewById<EditText>(R.id.detailTvFrom).setText(
                                        order.location_from
                                    )
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from
                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<EditText>(R.id.detailTvWhere)
                                        .setText(order.location_to)
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }
                                // The driver-note block is shown only for a non-empty comment. The
                                // block is not hidden again here when the comment is empty.
                                if (order.comment != null && order.comment != "") {
                                    requireView().findViewById<View>(R.id.detailViewSecondDelimiter).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvLabelDriverInfo).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvInfoForDriver).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvInfoForDriver).text =
                                        order.comment
                                }
                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                // If assigning the comment throws, an empty comment is stored
                                // instead.
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                // order.status!! cannot fail here, because the branch matched a
                                // non-null constant.
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_FOUND -> {
                                // Driver found: the driver block fills the in-progress card, and
                                // the form fields get the order's addresses and comment.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                getLocalData().activeOrderCityId = order.id!!
                                if (order.driverPhoneNumber != null)
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                if (order.driverEntity != null) {
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        // The rating number and star are shown unless the rating
                                        // is "0.0", null or the fixed label string. In those cases
                                        // the newbie text is shown in green without the star.
                                        if (order.driverEntity.userRating != "0.0" && order.driverEntity.userRating != null && order.driverEntity.userRating != "Новичок") {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                order.driverEntity.userRating.toString()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.GONE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                getString(R.string.newbie)
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount)
                                                .setTextColor(
                                                    ContextCompat.getColor(
                                                        requireActivity(),
                                                        R.color.textColorGreen
                                                    )
                                                )
                                        }

                                        getLocalData().activeOrderCityDriverAvatar =
                                            order.driverEntity.avatar
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity.extraName
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        // The driver id comes from driverLocation, and
                                        // updateTextTask uses it to poll the driver position.
                                        getLocalData().activeOrderCityDriverId =
                                            order.driverLocation.id
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).text =
                                            "${getString(R.string.driver_accepted_order)}" +
                                                    "\n К вам приедет ${order.driverEntity.carAutoModel} " +
                                                    "${order.driverEntity.carColor} \nНомер: ${order.driverEntity.carNumber}"
                                    } catch (e: Exception) {
                                        driverGetOrder("", "")
                                        getLocalData().activeOrderCityDriverAvatar =
                                            ""
                                        getLocalData().activeOrderCityDriverName =
                                            ""
                                        getLocalData().activeDriverPhone = ""

                                    }
                                }
                                if (order.location_from != null) {
                                    requireView().findViewById<EditText>(R.id.edFromAddress).setText(
                                        order.location_from
                                    )
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from

                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<EditText>(R.id.edToAddress)
                                        .setText(order.location_to)
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }
                                if (order.comment != null) {
                                    requireView().findViewById<EditText>(R.id.edComment)
                                        .setText(order.comment)

                                }
                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                // Example: price 1000 with discount_price 0 shows "1000 ₸"; with
                                // discount_price 800 it shows and stores "800".
                                if (order.discount_price == 0) {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.discount_price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.discount_price.toString()
                                }
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_WILL_MEET_YOU -> {
                                // Driver waiting for the passenger: this branch fills the card and
                                // prices, then opens the arrival dialog once.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                getLocalData().activeOrderCityId = order.id!!
                                requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
                                    View.VISIBLE
                                if (order.driverPhoneNumber != null)
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                if (order.driverEntity != null) {
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        if (order.driverEntity.userRating != "0.0" && order.driverEntity.userRating != null && order.driverEntity.userRating != "Новичок") {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                order.driverEntity.userRating.toString()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.GONE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                getString(R.string.newbie)
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount)
                                                .setTextColor(
                                                    ContextCompat.getColor(
                                                        requireActivity(),
                                                        R.color.textColorGreen
                                                    )
                                                )
                                        }
                                        getLocalData().activeOrderCityDriverAvatar =
                                            order.driverEntity.avatar
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity.extraName
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        getLocalData().activeOrderCityDriverId =
                                            order.driverLocation.id
                                    } catch (e: Exception) {
                                        driverGetOrder("", "")
                                        getLocalData().activeOrderCityDriverAvatar =
                                            ""
                                        getLocalData().activeOrderCityDriverName =
                                            ""
                                        getLocalData().activeDriverPhone = ""

                                    }
                                }
                                order.location_from?.let {
                                    requireView().findViewById<TextView>(R.id.tvFromAddress).text =
                                        it
                                }
                                order.location_to?.let {
                                    requireView().findViewById<TextView>(R.id.tvToAddress).text =
                                        it
                                }
                                if (order.comment != null) {
                                    requireView().findViewById<EditText>(R.id.edComment)
                                        .setText(order.comment)
                                }
                                // A price of 0 leaves the shown price and the stored price
                                // unchanged.
                                if (order.price != 0) {
                                    if (order.discount_price == 0)
                                        requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                            "${order.price} ₸"
                                    else
                                        requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                            "${order.discount_price} ₸"
                                }
                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                if (order.location_from != null)
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from
                                if (order.location_to != null)
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                if (order.price != 0) {
                                    if (order.discount_price == 0)
                                        getLocalData().activeOrderCityPrice =
                                            order.price.toString()
                                    else
                                        getLocalData().activeOrderCityPrice =
                                            order.discount_price.toString()
                                }
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                // The dialog is skipped when the driver data is incomplete
                                try {
                                    val extraName = order.driverEntity!!.extraName
                                    val carNumber = order.driverEntity.carNumber
                                    val avatar = order.driverEntity.avatar
                                    val carAutoModel = order.driverEntity.carAutoModel
                                    val carColor = order.driverEntity.carColor
                                    val rating = order.driverEntity.userRating.toString()
                                    val phone = order.driverEntity.phone
                                    requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvDriverArrive).text =
                                        "Вас ожидает $carAutoModel $carColor\nНомер:$carNumber"
                                    // The dialog shows the car model and color, then the plate
                                    // number on a new line under a label.
                                    val carInfo = "$carAutoModel $carColor \n Гос.номер: $carNumber"
                                    // passengerReady stops later reloads from opening the dialog
                                    // again; showDriverArriveDlg sets it as it starts.
                                    if (!passengerReady)
                                        showDriverArriveDlg(extraName, carInfo, avatar, phone, rating)
                                } catch (e: Exception) {
                                }
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_DRIVER_WAIT -> {
                                // This branch shows the finish button and hides the arrival text.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                getLocalData().activeOrderCityId = order.id!!
                                requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
                                    View.VISIBLE
                                requireView().findViewById<Button>(R.id.btnOrderDone).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                    View.GONE
                                if (order.driverPhoneNumber != null)
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                if (order.driverEntity != null) {
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        if (order.driverEntity.userRating != "0.0" && order.driverEntity.userRating != null && order.driverEntity.userRating != "Новичок") {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                order.driverEntity.userRating.toString()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.GONE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                getString(R.string.newbie)
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount)
                                                .setTextColor(
                                                    ContextCompat.getColor(
                                                        requireActivity(),
                                                        R.color.textColorGreen
                                                    )
                                                )
                                        }
                                        getLocalData().activeOrderCityDriverAvatar =
                                            order.driverEntity.avatar
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity.extraName
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        getLocalData().activeOrderCityDriverId =
                                            order.driverLocation.id

                                    } catch (e: Exception) {
                                        driverGetOrder("", "")
                                        getLocalData().activeOrderCityDriverAvatar =
                                            ""
                                        getLocalData().activeOrderCityDriverName =
                                            ""
                                        getLocalData().activeDriverPhone = ""

                                    }
                                }
                                if (order.location_from != null) {
                                    requireView().findViewById<TextView>(R.id.tvFromAddress).text =
                                        order.location_from
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from

                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<TextView>(R.id.tvToAddress).text =
                                        order.location_to
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }

                                if (order.comment != null) {
                                    requireView().findViewById<EditText>(R.id.edComment)
                                        .setText(order.comment)
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                }
                                if (order.discount_price == 0) {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.discount_price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.discount_price.toString()
                                }
                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_DRIVER_HERE -> {
                                // Price offer from a driver: the form is collapsed to the short
                                // price row and the detail card with the editable price is shown.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility =
                                    View.GONE
                                requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility =
                                    View.VISIBLE
                                getLocalData().activeOrderCityId = order.id!!
                                hideItems(order.price.toString())
                                if (order.location_from != null) {
                                    requireView().findViewById<EditText>(R.id.detailTvFrom)
                                        .setText(order.location_from)
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from
                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<EditText>(R.id.detailTvWhere)
                                        .setText(order.location_to)
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }
                                if (order.comment != null && order.comment != "") {
                                    requireView().findViewById<View>(R.id.detailViewSecondDelimiter).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvLabelDriverInfo).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvInfoForDriver).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvInfoForDriver).text =
                                        order.comment
                                }
                                if (order.coordinates_from != null)
                                    coordinatesFrom = order.coordinates_from
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                if (order.discount_price == 0) {
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                        order.price.toString()

                                } else {
                                    getLocalData().activeOrderCityPrice =
                                        order.discount_price.toString()
                                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                        order.discount_price.toString()
                                }
                                // The driver's price string becomes offeredPrice and is stored for
                                // later reloads. A value that is not a number throws out of the
                                // observer.
                                if (order.driver_price != null) {
                                    offeredPrice = order.driver_price.toInt()
                                    getLocalData().activeOrderCityUserOrderOfferedPrice =
                                        order.driver_price
                                }
                                try {
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeDriverPhone = ""
                                }
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                driverId = getLocalData().activeOrderCityDriverId
                                // The stored offer overrides the field whenever it is non-empty,
                                // so "1200" gives 1200 even on a reload that has no driver_price.
                                if (getLocalData().activeOrderCityUserOrderOfferedPrice.length > 0)
                                    offeredPrice =
                                        getLocalData().activeOrderCityUserOrderOfferedPrice.toInt()
                                // A temporary driver means an offer is pending. Its name, car and
                                // rating go into fields and LocalData, and a null rating becomes
                                // the string "null", which the arrival dialog treats as a newbie.
                                if (order.tempDriverEntity != null) {
                                    driverName = order.tempDriverEntity?.extraName
                                    driverAvatarUrl = order.tempDriverEntity?.avatar
                                    driverCarNumber = order.tempDriverEntity?.carNumber
                                    driverCarModel = order.tempDriverEntity?.carAutoModel
                                    driverCarColor = order.tempDriverEntity?.carColor
                                    driverRaiting = order.tempDriverEntity?.userRating.toString()
                                    if (driverName != null)
                                        getLocalData().activeOrderCityDriverName =
                                            driverName!!
                                    if (driverCarNumber != null)
                                        getLocalData().activeOrderCityDriverNumber =
                                            driverCarNumber!!
                                    if (driverAvatarUrl != null)
                                        getLocalData().activeOrderCityDriverAvatar =
                                            driverAvatarUrl!!
                                    if (driverPhoneNumber != null)
                                        getLocalData().activeOrderCityDriverPhone =
                                            driverPhoneNumber!!
                                    if (driverRaiting != null)
                                        getLocalData().activeOrderCityDriverRaiting =
                                            driverRaiting!!
                                    // With both car model and plate known, the offers list opens
                                    // only while priceOffer is false; without them it opens
                                    // anyway.
                                    if (order.tempDriverEntity?.carAutoModel != null && driverCarNumber != null) {
                                        if (!priceOffer)
                                            checkingDialog()
                                        if (driverName != null)
                                            getLocalData().activeOrderCityDriverName =
                                                driverName!!

                                        if (driverAvatarUrl != null)
                                            getLocalData().activeOrderCityDriverAvatar =
                                                driverAvatarUrl!!
                                        // The stored driver number becomes model, color and plate
                                        // joined by spaces, for example "Sedan white 123".
                                        if (driverCarModel != null && driverCarColor != null && driverCarNumber != null)
                                            getLocalData().activeOrderCityDriverNumber =
                                                "$driverCarModel $driverCarColor $driverCarNumber"
                                    } else
                                        checkingDialog()
                                }
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_DRIVER_GO -> {
                                // Driver underway with the passenger: the in-progress card and
                                // finish button are shown, and an arrival text is built from the
                                // car data.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                getLocalData().activeOrderCityId = order.id!!
                                requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
                                    View.VISIBLE
                                requireView().findViewById<Button>(R.id.btnOrderDone).visibility =
                                    View.VISIBLE
                                if (order.driverEntity != null) {
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        if (order.driverEntity.userRating != "0.0" && order.driverEntity.userRating != null && order.driverEntity.userRating != "Новичок") {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                order.driverEntity.userRating.toString()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.GONE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                getString(R.string.newbie)
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount)
                                                .setTextColor(
                                                    ContextCompat.getColor(
                                                        requireActivity(),
                                                        R.color.textColorGreen
                                                    )
                                                )
                                        }
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity.extraName
                                        getLocalData().activeOrderCityDriverAvatar =
                                            order.driverEntity.avatar
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        // Null car fields become "" so the text never shows the
                                        // word null.
                                        val carModel = order.driverEntity.carAutoModel ?: ""
                                        val carColor = order.driverEntity.carColor ?: ""
                                        val carNumber = order.driverEntity.carNumber ?: ""
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).text =
                                            "К вам приехал $carModel $carColor \nНомер: $carNumber"
                                    } catch (e: Exception) {
                                        driverGetOrder("", "")
                                        getLocalData().activeOrderCityDriverAvatar =
                                            ""
                                        getLocalData().activeOrderCityDriverName =
                                            ""
                                        getLocalData().activeDriverPhone = ""
                                        // Unlike the other branches, this fallback also clears the
                                        // stored driver id, which stops position polling from
                                        // reaching the server.
                                        getLocalData().activeOrderCityDriverId = 0

                                    }
                                }
                                if (order.location_from != null) {
                                    requireView().findViewById<TextView>(R.id.tvFromAddress).text =
                                        order.location_from
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from
                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<TextView>(R.id.tvToAddress).text =
                                        order.location_to
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }
                                if (order.comment != null) {
                                    requireView().findViewById<EditText>(R.id.edComment)
                                        .setText(order.comment)
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                }
                                if (order.discount_price == 0) {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.discount_price} ₸"
                                    getLocalData().activeOrderCityPrice =
                                        order.discount_price.toString()
                                }
                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                if (order.driverPhoneNumber != null)
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_TIME_ARRIVE -> {
                                // Arrival time set: the card and prices are filled as in the other
                                // driver states, but the price text uses the tenge string
                                // resource.
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                getLocalData().activeOrderCityId = order.id!!
                                if (order.driverPhoneNumber != null) {
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                }
                                if (order.driverEntity != null) {
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        if (order.driverEntity.userRating != "0.0" && order.driverEntity.userRating != null && order.driverEntity.userRating != "Новичок") {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                order.driverEntity.userRating.toString()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.ratingIcon).visibility =
                                                View.GONE
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount).text =
                                                getString(R.string.newbie)
                                            requireView().findViewById<TextView>(R.id.tvRaitingCount)
                                                .setTextColor(
                                                    ContextCompat.getColor(
                                                        requireActivity(),
                                                        R.color.textColorGreen
                                                    )
                                                )
                                        }
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity.extraName
                                        getLocalData().activeOrderCityDriverAvatar =
                                            order.driverEntity.avatar
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        getLocalData().activeOrderCityDriverId =
                                            order.driverLocation.id
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                            View.VISIBLE
                                        // Written only while blank, so the socket's time-and-car
                                        // message stays on screen.
                                        if (requireView().findViewById<TextView>(R.id.tvDriverArrive).text.isBlank()) {
                                            requireView().findViewById<TextView>(R.id.tvDriverArrive).text =
                                                "${getString(R.string.driver_accepted_order)}" +
                                                        "\n К вам приедет ${order.driverEntity.carAutoModel} " +
                                                        "${order.driverEntity.carColor} \nНомер: ${order.driverEntity.carNumber}"
                                        }
                                    } catch (e: Exception) {
                                        driverGetOrder("", "")
                                        getLocalData().activeOrderCityDriverAvatar =
                                            ""
                                        getLocalData().activeOrderCityDriverName =
                                            ""
                                        getLocalData().activeDriverPhone = ""
                                    }
                                }
                                if (order.location_from != null) {
                                    requireView().findViewById<EditText>(R.id.edFromAddress).setText(
                                        order.location_from
                                    )
                                    getLocalData().activeOrderCityFrom =
                                        order.location_from
                                }
                                if (order.location_to != null) {
                                    requireView().findViewById<EditText>(R.id.edToAddress)
                                        .setText(order.location_to)
                                    getLocalData().activeOrderCityTo =
                                        order.location_to
                                }
                                if (order.comment != null) {
                                    requireView().findViewById<EditText>(R.id.edComment)
                                        .setText(order.comment)
                                }

                                if (order.coordinates_from != null) {
                                    coordinatesFrom = order.coordinates_from
                                }
                                if (order.coordinates_to != null)
                                    coordinatesTo = order.coordinates_to
                                if (order.discount_price == 0) {
                                    getLocalData().activeOrderCityPrice =
                                        order.price.toString()
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.price} ${getString(R.string.tenge)}"
                                } else {
                                    getLocalData().activeOrderCityPrice =
                                        order.discount_price.toString()
                                    requireView().findViewById<TextView>(R.id.tvPriceNew).text =
                                        "${order.discount_price} ${getString(R.string.tenge)}"
                                }
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            else -> {
                                // Any other status, null included, resets the screen and the
                                // active-order data, then asks for a finished ride that still
                                // lacks a review.
                                orderDone()
                                getModel().getRideWithoutComment()
                            }
                        }
                    }
                }
            }
        })
        // A ride without a review opens the rating dialog, with "" in place of a missing avatar or
        // name.
        getModel().rideWithoutComment.observe(viewLifecycleOwner,
            Observer { orderNoComment ->
                showOrderCompleteDlg(
                    orderNoComment.reviewId,
                    orderNoComment.driverEntity.avatar ?: "",
                    orderNoComment.driverEntity.extraName ?: ""
                )
            })
        getModel().rideWithoutCommentNotFound.observe(viewLifecycleOwner, Observer {
            hideProgress()
        })
        // Only a location with both coordinates places the driver marker, built from the vector
        // icon. A new marker is added for each location; the next device fix clears them through
        // map.clear.
        getModel().postDriverLocationValue.observe(viewLifecycleOwner, Observer { location ->
            location?.let { loc ->
                if (!loc.latitude.isNullOrEmpty() && !loc.longitude.isNullOrEmpty()) {
                    val latLng = LatLng(loc.longitude.toDouble(), loc.latitude.toDouble())

                    driverMarkerOptions =
                        MarkerOptions()
                            .position(LatLng(loc.latitude.toDouble(), loc.longitude.toDouble()))
                            .icon(
                                bitmapDescriptorFromVector(
                                    requireActivity(),
                                    R.drawable.new_driver_marker
                                )
                            )
                    mDriverLocationMarker = map?.addMarker(driverMarkerOptions)
                }
            }
        })
        // On a successful price change the button is re-enabled and hidden. The price stored in
        // LocalData is read from the editable field before the field is overwritten.
        getModel().passengerChangePriceEvent.observe(viewLifecycleOwner, Observer {
            it?.let { price ->
                requireView().findViewById<Button>(R.id.detailBtnChangePrice)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).isEnabled = true
                requireView().findViewById<TextView>(R.id.detailTvWeOfferPrice).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).visibility =
                    View.GONE
                getLocalData().activeOrderCityPrice =
                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString()
                // Example: price "1000" with discount_price 900 shows 1000 crossed out with the
                // tenge string and 900 as the editable price. Without a discount, the server price
                // is shown.
                if (price.discount_price != 0) {
                    requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text =
                        "${price.price} ${getString(R.string.tenge)}"
                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                        "${price.discount_price}"
                } else {
                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                        price.price
                }
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.price_changed),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
        // A driverless cancel that succeeded clears the state and restarts MainActivity in a fresh
        // task.
        getModel().passengerCancelWithoutDriverValue.observe(viewLifecycleOwner, Observer {
            if (it == "success") {
                getLocalData().activeOrderCityState = ""

                Toast.makeText(
                    requireActivity(),
                    getString(R.string.order_canceled),
                    Toast.LENGTH_SHORT
                ).show()
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        // A successful address change restores the edit icon and locks both fields. The next tap
        // on the icon then starts editing again.
        getModel().passengerChangeAddressEvent.observe(viewLifecycleOwner, Observer {
            if (it == "success") {
                requireView().findViewById<ImageView>(R.id.detailIvDetailEdit)
                    .setImageResource(R.drawable.ic_edit_detail_order)
                setNonEditableEditText(requireView().findViewById<EditText>(R.id.detailTvFrom))
                setNonEditableEditText(requireView().findViewById<EditText>(R.id.detailTvWhere))
                Toast.makeText(requireActivity(), getString(R.string.order_changed), Toast.LENGTH_SHORT)
                    .show()
            }
        })
        // A successful create starts the pulse, stores the new id and the form data, sends the
        // chosen options, and moves the form values into the detail card.
        getModel().postCreateOrder.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<PulsatorLayout>(R.id.pulsator).start()
            currentOrderStatus = STATUS_NEW
            orderId = it.id
            getLocalData().activeOrderCityId = orderId
            saveDataOrder(
                requireView().findViewById<EditText>(R.id.edFromAddress).text.toString(),
                requireView().findViewById<EditText>(R.id.edToAddress).text.toString(),
                requireView().findViewById<EditText>(R.id.edPrice).text.trim().toString(),
                requireView().findViewById<EditText>(R.id.edComment).text.toString(), ""
            )
            if (listOptions.isNotEmpty())
                // Option ids are joined with commas, so ids 2 and 5 are sent as "2,5".
                getModel().passengerChangeAddOptions(orderId, listOptions.joinToString(",") { option -> option.id.toString() })

            requireView().findViewById<EditText>(R.id.detailTvFrom).setText(
                requireView().findViewById<EditText>(
                    R.id.edFromAddress
                ).text.toString()
            )
            requireView().findViewById<EditText>(R.id.detailTvWhere).setText(
                requireView().findViewById<EditText>(
                    R.id.edToAddress
                ).text.toString()
            )
            // Same discount rule as in STATUS_NEW: a non-zero discount becomes the editable price
            // and marks the order as percent-priced.
            if (it.discount_price != 0) {
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                    it.discount_price.toString()
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text =
                    "${it.price} ${getString(R.string.tenge)}"
                getLocalData().setIsPercent(true)
                getLocalData().setPercentCount(it.discount_price)

            } else {
                getLocalData().setIsPercent(false)
                getLocalData().setPercentCount(it.discount_price)
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                    it.price
            }
            if (requireView().findViewById<EditText>(R.id.edComment).text.toString().isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvInfoForDriver).text =
                    requireView().findViewById<EditText>(R.id.edComment).text.toString()
                requireView().findViewById<View>(R.id.detailViewSecondDelimiter).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLabelDriverInfo).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvInfoForDriver).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.detailViewSecondDelimiter).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvLabelDriverInfo).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvInfoForDriver).visibility =
                    View.GONE

            }
            requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.GONE
            // The state "start_order" is what updateTextTask, the advert check and the option
            // removal test for.
            getLocalData().activeOrderCityState = "start_order"
            getLocalData().activeOrderCityId = it.id
            requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.GONE
        })
        // A successful change event restarts MainActivity in a fresh task.
        getModel().postChangeEvent.observe(viewLifecycleOwner, Observer {
            if (it == "success") {
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        // On success the state and driver phone are cleared and the review id is requested.
        // clearCache runs whatever the result.
        getModel().passengerOrderDonePost.observe(viewLifecycleOwner, Observer {
            if (it == "success") {

                getLocalData().activeOrderCityState = ""

                getLocalData().activeDriverPhone = ""
                getModel().getReviewIdPassenger(getLocalData().activeOrderCityId)
            }
            clearCache()
        })
        // If the list has an entry, the first entry's review_id opens the rating dialog. An empty
        // list triggers one more getReviewId, and after that MainActivity restarts.
        getModel().postReviewId.observe(
            viewLifecycleOwner,
            Observer { listOfItems ->
                if (listOfItems.size > 0)
                    showOrderCompleteDlg(listOfItems[0].review_id)
                else {
                    if (!firstTry) {
                        getModel().getReviewId(getLocalData().activeOrderCityId)
                        firstTry = true
                    } else {
                        val intent = Intent(requireActivity(), MainActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                    }
                }
            })
        // An accepted price reloads the order and moves the local status to STATUS_FOUND.
        getModel().passengerAcceptPriceEvent.observe(viewLifecycleOwner, Observer {
            if (it == "success") {
                getModel().getActivePassengerOrder("driverLocation")
                currentOrderStatus = STATUS_FOUND
            }
        })
        getModel().postGetDriverById.observe(viewLifecycleOwner, Observer { driver ->

            driver?.let {
                // A pending offer makes the driver card show the offered price; otherwise it shows
                // the stored order price.
                if (offeredPrice != 0) {
                    getLocalData().activeOrderCityDriverName = it.user.username
                    getLocalData().activeDriverPhone = it.user.phone
                    driverGetOrder(
                        it.user.username,
                        it.user.avatarUrl,
                        offeredPrice
                    )
                } else {
                    driverGetOrder(it.user.username, it.user.avatarUrl)
                    getLocalData().activeOrderCityDriverName = it.user.username
                    getLocalData().activeDriverPhone = it.user.phone
                }

            }
        })
        getModel().postPassengerCancelOrderEvent.observe(viewLifecycleOwner, Observer {
            // On success the reason in cause is sent, so a reason picked in the dialog reaches the
            // server only through this observer. MainActivity then restarts and the state is
            // cleared.
            if (it == "success") {


                Toast.makeText(
                    requireActivity(),
                    getString(R.string.order_canceled),
                    Toast.LENGTH_SHORT
                ).show()
                getModel().createCancelReason(getLocalData().activeOrderCityId, cause)
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                getLocalData().activeOrderCityState = ""

            }
        })
        getModel().postGetDriverByIdForPrice.observe(viewLifecycleOwner, Observer { driver ->

            driver?.let {
                // Fills the driver fields from the fetched profile and copies them into LocalData
                // before deciding whether to open the offers list.
                driverName = it.user.username
                driverAvatarUrl = it.user.avatarUrl
                driverCarNumber = it.car.car_number
                driverCarModel = it.car.autoModel
                driverCarColor = it.car.car_color
                driverPhoneNumber = it.user.phone
                getLocalData().activeDriverPhone = it.user.phone
                driverRaiting = it.driverRating.toString()
                getLocalData().activeOrderCityDriverName =
                    driverName!!
                getLocalData().activeOrderCityDriverNumber =
                    driverCarNumber!!
                getLocalData().activeOrderCityDriverAvatar =
                    driverAvatarUrl!!
                getLocalData().activeOrderCityDriverPhone =
                    driverPhoneNumber!!
                getLocalData().activeOrderCityDriverRaiting =
                    driverRaiting!!
                // Same rule as the STATUS_DRIVER_HERE branch. Without a car model the offers list
                // opens anyway and only the avatar is stored again.
                if (it.car.autoModel != null && driverCarNumber != null) {
                    if (!priceOffer)
                        checkingDialog()
                    getLocalData().activeOrderCityDriverName =
                        driverName!!
                    getLocalData().activeOrderCityDriverAvatar =
                        driverAvatarUrl!!
                    getLocalData().activeOrderCityDriverNumber =
                        "$driverCarModel $driverCarColor $driverCarNumber"
                } else {

                    checkingDialog()
                    getLocalData().activeOrderCityDriverAvatar =
                        driverAvatarUrl!!
                }


            }
        })
        // Same empty-list handling as postReviewId, sharing firstTry. The retry uses getReviewId,
        // whose answer arrives in postReviewId, not here.
        getModel().postReviewIdPassenger.observe(viewLifecycleOwner, Observer { listOfItems ->
            if (listOfItems.size > 0)
                showOrderCompleteDlg(listOfItems[0].review_id)
            else {
                if (!firstTry) {
                    getModel().getReviewId(getLocalData().activeOrderCityId)
                    firstTry = true
                } else {
                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)

                }
            }
        })
        // A saved review restarts MainActivity in a fresh task.
        getModel().postPassengerReviewDone.observe(viewLifecycleOwner, Observer {
            if (it == "success") {

                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        // Once the cancel reason has been sent, MainActivity restarts in a fresh task whatever the
        // value.
        getModel().postPassengerReason.observe(viewLifecycleOwner, Observer {

            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        })
        // A declined price shows a toast and puts the local status back to searching.
        getModel().postPassengerDeclinePrice.observe(viewLifecycleOwner, Observer {
            Toast.makeText(
                requireActivity(),
                getString(R.string.passenger_decline_price),
                Toast.LENGTH_SHORT
            ).show()
            currentOrderStatus = STATUS_NEW
        })
        getModel().postDriverForArriveDialog.observe(viewLifecycleOwner, Observer { driver ->
            val model: String?
            var color: String?
            val name: String?
            val carNumber: String?
            val avatarUrl: String?
            val phone: String?
            val rating: Any?
            name = driver?.user?.username ?: throw java.lang.NullPointerException()
            carNumber = driver.car.car_number
            avatarUrl = driver.user.avatarUrl
            phone = driver.user.phone
            getLocalData().activeDriverPhone = driver.user.phone
            model = driver.car.autoModel
            color = driver.car.car_color
            rating = driver.driverRating
            getLocalData().activeOrderCityDriverRaiting = rating.toString()
            val model1 = "$model $color \n Гос.номер: $carNumber"
            if (!passengerReady)
                showDriverArriveDlg(
                    name,
                    model1,
                    avatarUrl,
                    phone, getLocalData().activeOrderCityDriverRaiting
                )
        })
        // Both request streams drive the shared progress bar and show the no-connection toast for
        // any error.
        getModel().responseEvent.observe(viewLifecycleOwner, Observer {
            it?.let { responseEvent ->
                if (responseEvent.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }
                if (responseEvent.error != null) {
                    Toast.makeText(
                        requireActivity(),
                        R.string.no_connection_available,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
        getModel().responseEventDriver.observe(viewLifecycleOwner, Observer {
            it?.let { responseEvent ->
                if (responseEvent.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }
                if (responseEvent.error != null) {
                    Toast.makeText(
                        requireActivity(),
                        R.string.no_connection_available,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
        // A failed driverless cancel re-enables the detail cancel button in red, reports the error
        // text, and reloads the order.
        getModel().passengerCancelWithoutDriverError.observe(viewLifecycleOwner, Observer {

            requireView().findViewById<Button>(R.id.detailCancelOrder)
                .setBackgroundResource(R.drawable.back_cancel_order)
            requireView().findViewById<Button>(R.id.detailCancelOrder).isEnabled = true
            requireView().findViewById<Button>(R.id.detailCancelOrder).setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.red
                )
            )
            it?.let { it1 ->
                sendToTelegram("Отмена заказа неприкрепленного к водителю", it1.toString())
            }
            getModel().getActivePassengerOrder("driverLocation")
        })
        // A failed price change re-enables the button and reloads. Only a non-null error is
        // reported.
        getModel().passengerChangePriceError.observe(viewLifecycleOwner, Observer {
            it?.let { it ->
                requireView().findViewById<Button>(R.id.detailBtnChangePrice)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).isEnabled = true
                getModel().getActivePassengerOrder("driverLocation")
                sendToTelegram("Редактирование цены пассажиром", it.toString())
            } ?: getModel().getActivePassengerOrder("driverLocation")
        })
        getModel().postCreateError.observe(viewLifecycleOwner, Observer {
            // The first non-null create error re-validates the form and sends createOrder again.
            // A null error, or a second one, only re-enables the send button and reloads the
            // active order.
            it?.takeIf { !createRetried }?.let { it1 ->
                createRetried = true
                // The same checks as the send button run again before the single resend. For
                // example, a price now edited to "250" shows the minimum-price toast and sends
                // nothing.
                if (requireView().findViewById<EditText>(R.id.edPrice).text.isNotEmpty()) {
                    if (requireView().findViewById<EditText>(R.id.edPrice).text.toString()
                            .toInt() >= 300
                    ) {
                        if (!requireView().findViewById<EditText>(R.id.edFromAddress).text.isNullOrEmpty() && !requireView().findViewById<EditText>(
                                R.id.edToAddress
                            ).text.isNullOrEmpty() && requireView().findViewById<EditText>(R.id.edPrice).text.isNotEmpty()
                        ) {
                            requireView().findViewById<Button>(R.id.btnSendOrder)
                                .setBackgroundResource(R.drawable.rounded_pressed)
                            requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = false
                            // The coordinates are the ones the send button joined, search
                            // coordinates first.
                            val coordinatesFrom = latLngFrom
                            val coordinatesTo = latLngTo

                            getModel().createOrder(
                                requireView().findViewById<EditText>(R.id.edFromAddress).text.toString(),
                                requireView().findViewById<EditText>(R.id.edToAddress).text.toString(),
                                requireView().findViewById<EditText>(R.id.edPrice).text.trim().toString().toInt(),
                                requireView().findViewById<EditText>(R.id.edComment).text.toString(),
                                coordinatesFrom, coordinatesTo
                            )

                        } else {

                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.fill_all_fields),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.min_price_300),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                } else
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.enter_order_price),
                        Toast.LENGTH_SHORT
                    )
                        .show()
            } ?: run {

                // This path also runs for the second error after a retry. It re-enables the send
                // button and reloads, so an order the server did create is shown.
                requireView().findViewById<Button>(R.id.btnSendOrder)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = true
                getModel().getActivePassengerOrder("driverLocation")
            }

        })
        // A failed finish re-enables the finish button and reloads. Only a non-null error is
        // reported.
        getModel().passengerOrderDoneError.observe(viewLifecycleOwner, Observer {
            it?.let {it1->
                requireView().findViewById<Button>(R.id.btnOrderDone)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnOrderDone).isEnabled = true
                sendToTelegram("Пассажир завершает заказ", it1.toString())
                getModel().getActivePassengerOrder("driverLocation")
            } ?:
            run {
                requireView().findViewById<Button>(R.id.btnOrderDone)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnOrderDone).isEnabled = true
                getModel().getActivePassengerOrder("driverLocation")
            }
        })
        getModel().postPassengerCancelOrderError.observe(viewLifecycleOwner, Observer {
            // Unlike the other error paths, this one starts MainActivity without the clear-task
            // flags. It then clears the state, reports the error, and reloads.
            it?.let {it1->
                val intent = Intent(requireActivity(), MainActivity::class.java)
                startActivity(intent)
                getLocalData().activeOrderCityState = ""
                sendToTelegram("Пассажир отменяет заказ", it1.toString())
                getModel().getActivePassengerOrder("driverLocation")
            } ?: getModel().getActivePassengerOrder("driverLocation")
        })
        // A failed review-id request and a failed reason send both restart MainActivity in a fresh
        // task, report a non-null error and reload the order.
        getModel().postReviewIdPassengerError.observe(viewLifecycleOwner, Observer {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            it?.let {it1->
                sendToTelegram("Пассажир получает id отзыва", it1.toString())
            }
            getModel().getActivePassengerOrder("driverLocation")
        })
        getModel().postPassengerReasonError.observe(viewLifecycleOwner, Observer {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            it?.let {it1->
                sendToTelegram("Пассажир отправил причину отказа", it1.toString())
            }
            getModel().getActivePassengerOrder("driverLocation")
        })
        // A failed decline puts the local status back to searching and reloads.
        getModel().postPassengerDeclinePriceError.observe(viewLifecycleOwner, Observer {
            currentOrderStatus = STATUS_NEW
            getModel().getActivePassengerOrder("driverLocation")
        })
        // The chosen options show under the form; a tap takes one off
        addedAdapter.items = listOptions
        // Chosen options are shown in a horizontal list under the form.
        requireView().findViewById<RecyclerView>(R.id.rvAddedOptions).adapter = addedAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAddedOptions).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A tapped option is removed from listOptions. The server copy is deleted only when an
        // order is already started.
        addedAdapter.onItemAddedClick = {
            listOptions.remove(it)
            if (getLocalData().activeOrderCityState == "start_order") {
                getModel().passengerDeleteOptions(
                    getLocalData().activeOrderCityId,
                    it.id
                )
            }
        }
    }

    // Fills the form from the arguments (a ride from history, reversed, or an address picked on
    // the map), else asks for the active order; again whenever the connection comes or goes.
    private fun getFromHistory() {
        // Sources are tried in this order: a history ride, the same ride reversed, a from-search
        // string, a to-search string. Only when none applies is the active order requested.
        if (fromHistory) {
            ((activity as? AppCompatActivity)?.supportActionBar
                ?.setTitle(getString(R.string.order_car)))
            val from = arguments?.getString("from")
            val to = arguments?.getString("to")
            val price = arguments?.getString("price")
            requireView().findViewById<EditText>(R.id.edFromAddress).setText(from)
            requireView().findViewById<EditText>(R.id.edToAddress).setText(to)
            requireView().findViewById<EditText>(R.id.edPrice).setText(price)
        } else if (reverse) {
            val from = arguments?.getString("from")
            val to = arguments?.getString("to")
            val price = arguments?.getString("price")
            requireView().findViewById<EditText>(R.id.edFromAddress).setText(to)
            requireView().findViewById<EditText>(R.id.edToAddress).setText(from)
            requireView().findViewById<EditText>(R.id.edPrice).setText(price)
        } else if (fromSeacrh != "") {
            requireView().findViewById<EditText>(R.id.edFromAddress).setText(fromSeacrh)
            if (getLocalData().toSearch != null)
                requireView().findViewById<EditText>(R.id.edToAddress).setText(getLocalData().toSearch)
        } else if (toSeacrh != "") {
            requireView().findViewById<EditText>(R.id.edToAddress).setText(toSeacrh)
            if (getLocalData().fromSearch != null)
                requireView().findViewById<EditText>(R.id.edFromAddress).setText(getLocalData().fromSearch)
        } else {
            getModel().getActivePassengerOrder("driverLocation")

        }
    }



    /**
     * Collapses the form to a read-only price row with the show-more arrow, used while a price
     * offer is pending.
     */
    private fun hideItems(price: String) {
        requireView().findViewById<ImageView>(R.id.ivTenge).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.edPrice).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.edComment).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnSendOrder).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivShowMore).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvPrice).text = price
    }

    /**
     * Shows the detail card with the given values; the caller passes the stored addresses and
     * price.
     */
    private fun showOrderDetail(from: String, to: String, price: String) {
        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.detailTvFrom).setText(from)
        requireView().findViewById<EditText>(R.id.detailTvWhere).setText(to)
        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = price
    }

    /**
     * Unlocks a detail address field for typing. setNonEditableEditText below reverses each flag.
     */
    private fun setEditableEditText(view: EditText) {
        view.isClickable = true
        view.isFocusable = true
        view.isCursorVisible = true
        view.isFocusableInTouchMode = true
        view.isTextSelectable
        view.isEnabled = true
    }

    private fun setNonEditableEditText(view: EditText) {
        view.isClickable = false
        view.isFocusable = false
        view.isCursorVisible = false
        view.isFocusableInTouchMode = false
        view.isEnabled = false
    }

    /**
     * With a percent discount, the new price is built from the crossed-out amount and only sent.
     * The editable field is updated later by passengerChangePriceEvent. Without a discount, the
     * field is raised first and then sent, for example 500 to 550.
     */
    private fun increasePrice() {

        if (getLocalData().getIsPercent()) {
            val finalPrice: Int
            finalPrice =
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            // With a percent discount the new price is based on the undiscounted amount
            val itPrice =
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text.toString().substringBefore(" ").toInt()
            // Example: crossed-out text "1000 ₸" gives 1000 before the first space, so 1050 is
            // sent.
            getModel().passengerChangePrice(getLocalData().getActiveOrderCityId(), itPrice + 50)
        } else {
            val finalPrice = requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt() + 50
            requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = finalPrice.toString()
            getModel().passengerChangePrice(
                getLocalData().getActiveOrderCityId(),
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            )
        }

    }

    /**
     * Mirrors increasePrice with minus 50. The caller has already checked the 350 floor against
     * the editable field. With a discount, "1000 ₸" sends 950.
     */
    private fun decreasePrice() {
        if (getLocalData().getIsPercent()) {
            val finalPrice: Int
            finalPrice =
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            // With a percent discount the new price is based on the undiscounted amount
            val itPrice =
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text.toString().substringBefore(" ").toInt()
            getModel().passengerChangePrice(getLocalData().getActiveOrderCityId(), itPrice - 50)
        } else {
            val finalPrice = requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt() - 50
            requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = finalPrice.toString()
            getModel().passengerChangePrice(
                getLocalData().getActiveOrderCityId(),
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            )
        }


    }

    /**
     * Switches to the in-progress card and fills the driver name, avatar, stored addresses and
     * price. A non-zero offeredPrice is shown in place of the stored price.
     */
    private fun driverGetOrder(driverName: String, avatarUrl: String, offeredPrice: Int = 0) {

        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvPersonName).text = driverName
        requireView().findViewById<CircleImageView>(R.id.profile_image_driver).loadImage(avatarUrl, progressDrawable)
        requireView().findViewById<TextView>(R.id.tvFromAddress).text = getLocalData().getActiveOrderCityFrom()
        requireView().findViewById<TextView>(R.id.tvToAddress).text = getLocalData().getActiveOrderCityTo()
        if (offeredPrice != 0) {
            requireView().findViewById<TextView>(R.id.tvPriceNew).text = "$offeredPrice ₸"
        } else {
            requireView().findViewById<TextView>(R.id.tvPriceNew).text = "${getLocalData().getActiveOrderCityPrice()} ₸"
        }

    }

    /**
     * Builds the non-cancellable arrival dialog with the driver's name, car text, avatar and
     * rating, plus Ready and Call buttons.
     */
    private fun showDriverArriveDlg(
        driverName: String,
        driverCarNumber: String,
        driverAvatar: String,
        driverPhone: String,
        driverRtng: String,
    ) {

        // Set before the dialog is built, so any order reload that follows does not open a second
        // one.
        passengerReady = true


        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_driver_arrive)
        val dialogBtnCall = dialog.findViewById(R.id.btnCall) as Button
        val dialogBtnReady = dialog.findViewById(R.id.btnGoOut) as Button
        val dialogDriverFIO = dialog.findViewById(R.id.tvDialogDriverArriveName) as TextView
        val dialogDriverCarNumber =
            dialog.findViewById(R.id.tvDialogDriverArriveNumber) as TextView
        val dialogDriverRating = dialog.findViewById(R.id.tvRaitingCount) as TextView
        val dialogRatingIcon = dialog.findViewById(R.id.ratingIcon) as ImageView
        val dialogDriverAvatar = dialog.findViewById(R.id.cvDriverImage) as CircleImageView
        // A real rating is reformatted as a float, so "4.5" stays "4.5" and "5" becomes "5.0". The
        // strings "null" and "" and the newbie label show the newbie text in green without the
        // star.
        if (driverRtng != "null" && driverRtng != getString(R.string.newbie) && driverRtng != "") {
            dialogDriverRating.text = driverRtng.toFloat().toString()
            dialogRatingIcon.visibility = View.VISIBLE
        } else {
            dialogDriverRating.text = getString(R.string.newbie)
            dialogDriverRating.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.textColorGreen
                )
            )
            dialogRatingIcon.visibility = View.GONE
        }
        if (driverName.isNotEmpty()){
            dialogDriverFIO.text = driverName
            dialogDriverFIO.visibility = View.VISIBLE
        }
        // The two branches differ only in whether the car text is written. Both wire Ready, which
        // tells the server the passenger is coming out, and Call.
        if (driverCarNumber.isNotEmpty()){
            dialogDriverCarNumber.text = driverCarNumber
            dialogDriverCarNumber.visibility = View.VISIBLE
            if (driverAvatar.isNotEmpty()){
                dialogDriverAvatar.loadImage(driverAvatar,progressDrawable)
            }
            dialogBtnReady.setOnClickListener {
                dialog.dismiss()
                getModel().passengerReadyNew(getLocalData().getActiveOrderCityId())
            }
            // Without a phone, a toast explains that no number exists and the Call button gets no
            // action.
            if (driverPhone.isNotEmpty()) {
                dialogBtnCall.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" +getLocalData().getActiveDriverPhone())
                    startActivity(intent)
                }
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.no_driver_phone),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }else{
            dialogDriverCarNumber.visibility = View.VISIBLE
            if (driverAvatar.isNotEmpty()){
                dialogDriverAvatar.loadImage(driverAvatar,progressDrawable)
            }
            dialogBtnReady.setOnClickListener {
                dialog.dismiss()
                getModel().passengerReadyNew(getLocalData().getActiveOrderCityId())
            }
            if (driverPhone.isNotEmpty()) {
                dialogBtnCall.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" +getLocalData().getActiveDriverPhone())
                    startActivity(intent)
                }
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.no_driver_phone),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }


    /**
     * Stops the search pulse and shows the non-cancellable reason dialog. A reason must be picked
     * before the cancel is sent.
     */
    private fun showCancelOrderDlg() {
        view!!.findViewById<PulsatorLayout>(R.id.pulsator).stop()

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_cancel_ride_passenger)
        val cancelTxt = dialog.findViewById(R.id.tvCancel) as TextView
        val okClicked = dialog.findViewById(R.id.tvOk) as TextView
        val radioGroupOptions = dialog.findViewById<RadioGroup>(R.id.tvCancelCause)
        radioGroupOptions.clearCheck()

        val orderLongCar = dialog.findViewById<RadioButton>(R.id.long_feed_car)
        val orderDriverCanceled = dialog.findViewById<RadioButton>(R.id.driver_canceled)
        val orderDriverComplaint = dialog.findViewById<RadioButton>(R.id.driver_complaint)
        val orderOtherReasons = dialog.findViewById<RadioButton>(R.id.other_reasons)
        val orderNevermind = dialog.findViewById<RadioButton>(R.id.nevermind)
        val orderInvalidAddress = dialog.findViewById<RadioButton>(R.id.invalid_address)
        val edOtherReason = dialog.findViewById<EditText>(R.id.edOtherReason)


        // Each choice stores its reason string in cause and shows it. The free-text field is
        // visible only for other_reasons.
        radioGroupOptions.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == orderLongCar.id) {
                cause = getString(R.string.long_feed_car)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderDriverCanceled.id) {
                cause = getString(R.string.driver_canceled)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderDriverComplaint.id) {
                cause = getString(R.string.driver_complaint)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderOtherReasons.id) {
                cause = getString(R.string.other_reasons)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = VISIBLE
            }

            if (checkedId == orderNevermind.id) {
                cause = getString(R.string.nevermind)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderInvalidAddress.id) {
                cause = getString(R.string.invalid_address)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }
        }

        okClicked.setOnClickListener {
            val id = radioGroupOptions.checkedRadioButtonId
            // A checked id of -1 means nothing is picked, so only the toast shows. Otherwise the
            // cancel is sent and visible non-empty free text is appended as ": text". The success
            // observer then sends cause as the reason.
            if (id != -1) {
                model.passengerCancelOrder(localData.activeOrderCityId)
                if (edOtherReason.visibility == VISIBLE) {
                    if (edOtherReason.text.isNotEmpty()) {
                        cause = cause + ": " + edOtherReason.text
                    }
                }
                localData.activeOrderCityState = ""
                dialog.dismiss()

            } else {
                Toast.makeText(
                    activity, getString(R.string.choose_canceling_reason), Toast.LENGTH_SHORT
                ).show()
            }
        }

        cancelTxt.setOnClickListener {
            // Re-enable whichever cancel button is currently shown
            val btnCancelOrder = view!!.findViewById<Button>(R.id.btnCancelOrder)
            // Only the visible cancel button is re-enabled, since the one that was tapped is the
            // one on screen.
            if (btnCancelOrder.visibility == VISIBLE) {
                btnCancelOrder.setBackgroundResource(R.drawable.back_cancel_order)
                btnCancelOrder.isEnabled = true
                btnCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
            } else {
                val detailCancelOrder = view!!.findViewById<Button>(R.id.detailCancelOrder)
                if (detailCancelOrder.visibility == VISIBLE) {
                    detailCancelOrder.setBackgroundResource(R.drawable.back_cancel_order)
                    detailCancelOrder.isEnabled = true
                    detailCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
                }
            }
            dialog.dismiss()
        }

        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Draws the drawable at its own size into an ARGB_8888 bitmap for use as a marker icon. It
     * returns null when the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
        return ContextCompat.getDrawable(context, vectorResId)?.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    /**
     * The avatar and name default to the driver stored in LocalData, as used when only a review id
     * is known.
     */
    private fun showOrderCompleteDlg(
        reviewId: Int,
        avatar: String? = localData.activeOrderCityDriverAvatar,
        nameDriver: String? = localData.activeOrderCityDriverName
    ) {

        val circularProgressDrawable = getProgressDrawable(activity!!.applicationContext)

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rate_trip_passenger)

        val btnOrderRate = dialog.findViewById(R.id.btnDialogCompletedRateTrip) as TextView
        val edCompletedOrderFeedback = dialog.findViewById(R.id.edDialogCompletedReview) as TextView
        val completedOrderDriverRating =
            dialog.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting)
        val completedOrderDriverName = dialog.findViewById<TextView>(R.id.tvDialogCompletedPassengerName)
        val txtSkip = dialog.findViewById<TextView>(R.id.tvSkip)
        val btnExcellent = dialog.findViewById<Button>(R.id.btnExcellent)
        val btnGood = dialog.findViewById<Button>(R.id.btnGood)
        val btnNormal = dialog.findViewById<Button>(R.id.btnNormal)
        val btnTolerantly = dialog.findViewById<Button>(R.id.btnTolerantly)
        val btnBad = dialog.findViewById<Button>(R.id.btnBad)
        val btnAwfull = dialog.findViewById<Button>(R.id.btnAwful)
        val changeImage = dialog.findViewById<CircleImageView>(R.id.profile_image)


        // Each quick-rating button gets its own listener built from the feedback field and the
        // button itself.
        btnExcellent.setOnClickListener(ExcellentReviewListener(edCompletedOrderFeedback, btnExcellent))
        btnGood.setOnClickListener(GoodReviewListener(edCompletedOrderFeedback, btnGood))
        btnNormal.setOnClickListener(NormalReviewListener(edCompletedOrderFeedback, btnNormal))
        btnTolerantly.setOnClickListener(
            TolerantlyReviewListener(
                edCompletedOrderFeedback,
                btnTolerantly
            )
        )
        btnBad.setOnClickListener(BadReviewListener(edCompletedOrderFeedback, btnBad))
        btnAwfull.setOnClickListener(ReviewTextClickListener(edCompletedOrderFeedback, btnAwfull))

        nameDriver?.let {
            completedOrderDriverName.text = nameDriver
        }
        avatar?.let {
            changeImage.loadImage(it, circularProgressDrawable)
        }

        // The bar's progress is halved with integer division, so 10 gives 5 and 7 gives 3. Empty
        // feedback is sent as a fixed no-comment text.
        btnOrderRate.setOnClickListener {
            if (edCompletedOrderFeedback.text.isNotEmpty()) {
                model.updateReviewForPassenger(
                    reviewId,
                    (completedOrderDriverRating.progress) / 2,
                    edCompletedOrderFeedback.text.toString()
                )
                dialog.dismiss()
            } else {
                model.updateReviewForPassenger(
                    reviewId,
                    (completedOrderDriverRating.progress) / 2,
                    "Нет комментария"
                )
                dialog.dismiss()
            }
        }

        // Skipping restarts MainActivity in a fresh task, clears the active id and state, and
        // still sends the review with rating 0 and the no-comment text.
        txtSkip.setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            localData.activeOrderCityId = 0
            localData.activeOrderCityState = ""
            model.updateReviewForPassenger(reviewId, 0, "Нет комментария")
            dialog.dismiss()
        }

        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Stores the form values of a created order in LocalData for the cards and later reloads.
     */
    private fun saveDataOrder(
        from: String,
        to: String,
        price: String,
        comment: String,
        addOption: String
    ) {
        localData.activeOrderCityFrom = from
        localData.activeOrderCityTo = to
        localData.activeOrderCityPrice = price
        localData.activeOrderCityComment = comment
        localData.activeOrderCityAddOptions = addOption
    }

    /**
     * Opens the cancellable options dialog. It reloads the available options each time and fills
     * the comment and passenger count from earlier entries.
     */
    private fun showAddOptionsDlg() {
        val adapter = OptionsAdapter()
        val dialog = Dialog(context!!)
        // On dismiss the edComment text is rebuilt from comment and countOfPassenger, joined with
        // ", " when both are set. When both are empty the field is left alone.
        dialog.setOnDismissListener {
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(comment)
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(countOfPassenger)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_add_options)
        // The options to choose from, loaded each time the dialog opens
        val rvOptions = dialog.findViewById<RecyclerView>(R.id.rvOptions)
        rvOptions.layoutManager = LinearLayoutManager(context)
        rvOptions.adapter = adapter
        // Removing the old observers first means only this dialog's adapter receives the loaded
        // options.
        model.addOptionsValue.removeObservers(viewLifecycleOwner)
        model.addOptionsValue.observe(viewLifecycleOwner, Observer { adapter.items = it; adapter.notifyDataSetChanged() })
        model.getAddOptions()
        val btn = dialog.findViewById<Button>(R.id.dialogBtnAddOptions)
        val edDialogComment = dialog.findViewById<EditText>(R.id.edDialogComment)
        val edCountPeople = dialog.findViewById<EditText>(R.id.edCountPeople)
        if (comment.isNotEmpty()) edDialogComment.setText(comment)
        if (countPeople.isNotEmpty()) edCountPeople.setText(countPeople)
        // These observers are attached to the activity each time the dialog opens. A received
        // version is stored; a version error stores the app_version string resource parsed as an
        // integer.
        modelAuth.currentVersionValue.observe(activity!!, Observer {
            val version = it?.appVersion ?: return@Observer
            localData.setVersion(version)
        })
        modelAuth.currentVersionError.observe(activity!!, Observer {
            localData.setVersion(getString(R.string.app_version).toInt())
        })
        model.passengerChangeStatusToPassengerExitError.observe(activity!!, Observer {
            model.passengerChangeOrderStatusToPassengerExit(localData.activeOrderCityId)
        })
        model.postPassengerDeclinePriceError.observe(activity!!, Observer {
            if (it == "error") {
                model.getActivePassengerOrder("driverLocation")
                currentOrderStatus = STATUS_NEW
            }

        })
        model.postDriverAlreadyDeclineOfferError.observe(activity!!, Observer {
            Toast.makeText(activity, "Водитель уже отказался", Toast.LENGTH_SHORT).show()
            model.getActivePassengerOrder("driverLocation")
        })
        // An option whose id is already chosen is refused with a toast. Either way the comment and
        // count are read from the dialog and edComment is rebuilt, as on the confirm button.
        adapter.onItemClick = {
            var flag = true
            listOptions.forEach { option ->
                if (option.id == it.id) {
                    flag = false
                }
            }
            if (flag) {
                listOptions.add(it)
                addedAdapter.notifyDataSetChanged()
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.option_already_added),
                    Toast.LENGTH_SHORT
                ).show()
            }
            countPeople = edCountPeople.text.toString()
            if (edDialogComment.text.toString().isNotEmpty()) comment =
                edDialogComment.text.toString()
            if (edCountPeople.text.toString().isNotEmpty()) countOfPassenger =
                "${getString(R.string.passenge_rs)} ${edCountPeople.text}"
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                comment
            )
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                countOfPassenger
            )


        }
        // Confirm closes the dialog and applies the comment and count. A cleared dialog field does
        // not clear a value stored earlier.
        btn.setOnClickListener {
            dialog.dismiss()
            countPeople = edCountPeople.text.toString()
            if (edDialogComment.text.toString().isNotEmpty()) comment =
                edDialogComment.text.toString()
            if (edCountPeople.text.toString().isNotEmpty()) countOfPassenger =
                "${getString(R.string.passenge_rs)} ${edCountPeople.text}"
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                comment
            )
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                countOfPassenger
            )

        }
        if (dialog.window != null) {
            var params: ViewGroup.LayoutParams? = null
            params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setLayout(params.width, params.height)
        }
        dialog.show()
    }


    /**
     * Both progress helpers use view!!, so they must only run while the view exists.
     */
    private fun showProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarHome).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarHome).visibility = View.GONE
    }

    /**
     * Reconnects the socket, starts the polling loop, and registers the seven receivers under
     * their broadcast action names. onPause undoes all three.
     */
    override fun onResume() {
        super.onResume()
        setupSocket()
        mainHandler.post(updateTextTask)
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver((mMessageReceiver)!!, IntentFilter("driverGetOrder"))

        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverOfferPrice)!!, IntentFilter("priceOffer")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverWait)!!, IntentFilter("driverWait")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverOrderComplete)!!, IntentFilter("orderComplete")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverCancelOrder)!!,
                IntentFilter("driverCancelOrder")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver((mMessageReceiverDriverSendGo)!!, IntentFilter("onTheWay"))
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverTimeArrive)!!,
                IntentFilter("driverSetTimeArrive")
            )



    }


    /**
     * Unregisters the callback stored in onViewCreated, so callbacks no longer reach a destroyed
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        registeredNetworkCallback?.let {
            (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
    }

    /**
     * Stops the socket if onPause has not already dropped it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
    }

    override fun onPause() {
        // Stops the socket and location updates and ends the polling loop, so nothing runs against
        // this screen while it is not in front.
        super.onPause()
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(activity!!)
                .removeLocationUpdates(locationCallback!!)
            locationCallback = null
        }

        mainHandler.removeCallbacks(updateTextTask)
        // The receivers that onResume registers come off here, so each broadcast runs them once.
        val broadcastManager = LocalBroadcastManager.getInstance(activity!!.applicationContext)
        listOf(mMessageReceiver, mMessageReceiverOfferPrice, mMessageReceiverDriverWait, mMessageReceiverOrderComplete,
            mMessageReceiverDriverCancelOrder, mMessageReceiverDriverSendGo, mMessageReceiverDriverTimeArrive)
            .forEach { receiver -> receiver?.let { broadcastManager.unregisterReceiver(it) } }
    }

    override fun onStart() {
        super.onStart()
        // Updates start only while no callback is held. onPause removes updates and drops the
        // reference.
        if (locationCallback == null) startLocationUpdates()
    }

    /**
     * Builds an HTML-style line with the maker and model, the Android release and the SDK level,
     * each introduced by <br>. On any error the text built so far is returned.
     */
    private fun getDeviceInfo(): String {
        var result = ""
        try {
            val brand: String = Build.MANUFACTURER
            val apiVersion = Build.VERSION.SDK_INT
            result += "<br>" + brand + " " + Build.MODEL + " <br>Версия андроида: " + Build.VERSION.RELEASE + "<br>Sdk version: " + apiVersion
        } catch (e:Exception){

        }

        return result
    }
    // вывод диалога при ошибке версии приложения
    private fun showErrorVersion() {
        // The dialog cannot be dismissed. Its button opens the app's store page through the market
        // scheme and falls back to the store's web page when no app handles that scheme.
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.error_version_title))
        builder.setMessage(getString(R.string.error_version_message))
            .setPositiveButton(
                getString(R.string.error_version_button)
            ) { di, i ->
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "market://details?id="
                                        + "com.dev.taxi_inqar"
                            )
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + "com.dev.taxi_inqar"
                            )
                        )
                    )
                }
            }
        val alert = builder.create()
        alert.show()
    }


    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        if (mLocationRequest != null) {
            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            mLocationRequest!!.interval = UPDATE_INTERVAL
            mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
        }

        val builder = LocationSettingsRequest.Builder()

        if (mLocationRequest != null) {
            builder.addLocationRequest(mLocationRequest!!)
        }
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(activity!!)
        settingsClient?.checkLocationSettings(locationSettingsRequest)

        registerLocationListener()
    }

    @SuppressLint("MissingPermission")
    private fun registerLocationListener() {
        // A callback registered before (onStart, then the settings check) is removed first, so
        // onPause has only one to remove.
        locationCallback?.let {
            LocationServices.getFusedLocationProviderClient(activity!!).removeLocationUpdates(it)
        }
        // initialize location callback object
        locationCallback = object : LocationCallback() {
            // Only the newest location in each batch is passed on.
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null) {
                    if (locationResult.lastLocation != null) {
                        onLocationChanged(locationResult.lastLocation)
                    }
                }
            }
        }
        // request location updates on android 23+ once the permission is granted
        if (Build.VERSION.SDK_INT >= 23 && MapHelper.checkPermission(activity!!)) {
            // Updates are requested only on API 23 and above, and only when MapHelper reports the
            // permission. They are delivered on the calling thread's looper.
            LocationServices.getFusedLocationProviderClient(activity!!)
                .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        }

    }

    @SuppressLint("SetTextI18n")
    private fun onLocationChanged(location: Location?) {
        // Runs only while attached. Each fix stores the pickup position and looks up its street
        // address.
        if (isAdded) {
            Log.d(
                "onLocationChanged",
                "Updated Location: " + location?.latitude + " , " + location?.longitude
            )
            val latLng = LatLng(location!!.latitude, location.longitude)
            // Clearing removes every marker, including driver markers added from
            // postDriverLocationValue.
            map?.clear()

            // The first fix jumps straight to zoom 16 and clears the flag; later fixes animate.
            // isMapZoom must already hold a value, or the !! throws.
            if (model.isMapZoom.value!!) {
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                model.isMapZoom.postValue(false)
            } else {
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }
            longitudeFrom = latLng.longitude
            latitudeFrom = latLng.latitude

            getAddress(LatLng(latLng.latitude, latLng.longitude))

        }

    }

    /**
     * Reverse-geocodes one result. Only a named road with a house number fills the from field, for
     * example a street "Main St" with number "12" gives "Main St 12", and only while the field is
     * empty, so typed text is never replaced.
     */
    private fun getAddress(location: LatLng) {
        if (isAdded) {
            val geocoder = Geocoder(activity!!, Locale.getDefault())

            try {
                val addressOfPassenger =
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)

                if (isAdded) {
                    if (addressOfPassenger != null && addressOfPassenger.isNotEmpty()) {
                        if (addressOfPassenger[0].thoroughfare != null && addressOfPassenger[0].thoroughfare != "Unnamed Road" && addressOfPassenger[0].subThoroughfare != null) {
                            val address =
                                addressOfPassenger[0].thoroughfare + " " + addressOfPassenger[0].subThoroughfare
                            if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isEmpty()) {
                                requireView().findViewById<EditText>(R.id.edFromAddress)
                                    .setText(address)
                            }
                        }
                    }
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // handles the result of the location permission request
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The branch is chosen by the name of the first requested permission. Fine location
        // re-registers updates and enables the map's my-location layer.
        if (requestCode == locationPermissionCode) {
            if (permissions.isNotEmpty()) {
                if (permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    // get the location
                    registerLocationListener()
                    map?.isMyLocationEnabled = true
                } else {
                    MapHelper.getLocation(activity!!)
                }
            }
        }
    }


    /**
     * Sends an error report as one text: the user's name, the type label and the message,
     * URL-encoded into a GET request to the Telegram bot API on a new Volley queue. The response
     * and any error are ignored.
     */
    private fun sendToTelegram(type: String, message: String) {
        val formattedString = StringBuilder()
        formattedString.append("Пользователь: " + localData.username + ",")
        formattedString.append(type + ", ")
        formattedString.append(message)
        val TOKEN = "YOUR_BOT_TOKEN"
        val id = "YOUR_CHAT_ID"

        Log.d("message", formattedString.toString())

        val stringRequest = object : StringRequest(
            Request.Method.GET,
            "https://api.telegram.org/bot$TOKEN/sendMessage?chat_id=$id&text=" +
                    Uri.encode(formattedString.toString()),
            Response.Listener<String> { },
            Response.ErrorListener { }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["chat_id"] = id
                params["text"] = formattedString.toString()
                return params
            }
        }
        val queue = Volley.newRequestQueue(activity!!)
        queue.add(stringRequest)

    }


    /**
     * Shows a notice with a rounded image and HTML title and body. OK marks it read when an id is
     * present.
     */
    private fun showNews(image: String, title: String, text: String, id: String?) {
        val progressDrawable = getProgressDrawable(activity!!.applicationContext)
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_news)
        val btnDialogOk = dialog.findViewById(R.id.btnDialogOk) as Button
        val ivNews = dialog.findViewById(R.id.ivNews) as ImageView
        val tvNewsTitle = dialog.findViewById(R.id.tvNewsTitle) as TextView
        val tvNewsBody = dialog.findViewById(R.id.tvNewsBody) as TextView

        ivNews.loadImageRoundCornersDialog(image, progressDrawable)

        tvNewsTitle.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvNewsBody.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

        btnDialogOk.setOnClickListener {
            if (id != null) {
                // The id text is cut at the first dot, so "12.0" becomes "12" and "12" stays "12".
                val newIdRead = id.substringBefore(".")
                modelService.readNotice(newIdRead)
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
        }

        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


    }

    @SuppressLint("SetTextI18n")
    fun rideNotAvailable(message: String) {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_passenger_already_cancel)
        val btnDialogOk = dialog.findViewById(R.id.btnDialogOk) as Button
        val tvTitle = dialog.findViewById(R.id.tvTitle) as TextView

        tvTitle.text = message


        btnDialogOk.setOnClickListener { dialog.dismiss() }

        dialog.show()


    }


    // сбросить все значения в первоначальное положение
    private fun orderDone() {

        // Stops the search, shows the form card again and clears the to and price fields but not
        // the from field. It then sets the status to 0 and blanks every active-order and search
        // value in LocalData.
        requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()

        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
            View.GONE
        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.VISIBLE


        if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.edFromAddress).setText("")
        }
        requireView().findViewById<EditText>(R.id.edToAddress).setText("")
        requireView().findViewById<EditText>(R.id.edPrice).setText("")
        currentOrderStatus = 0
        localData.activeOrderCityState = ""
        localData.activeOrderCityId = 0
        localData.activeOrderCityDriverId = 0
        localData.activeDriverPhone = ""
        localData.activeOrderCityDriverAvatar = ""
        localData.activeOrderCityFrom = ""
        localData.activeOrderCityTo = ""
        localData.activeOrderCityPrice = ""
        localData.activeOrderCityComment = ""

        localData.toSearch = ""
        localData.fromSearch = ""
        localData.fromSearchLat = ""
        localData.fromSearchLong = ""
        localData.toSearchLat = ""
        localData.toSearchLong = ""


        requireView().findViewById<ImageView>(R.id.ivTenge).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edPrice).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edComment).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSendOrder).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSendOrder)
            .setBackgroundResource(R.drawable.rounded_btn)
        requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivShowMore).visibility = View.GONE

    }


    /**
     * An existing manager is stopped and restarted; otherwise one is fetched from SocketSingleton
     * for this user. The listener is set again before every start.
     */
    fun setupSocket() {
        if (wsManager != null) {
            wsManager?.stopConnect()
        } else {
            wsManager = SocketSingleton.getInstance(activity!!, localData.userId)
        }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * Checks balanced-accuracy settings. Success replaces mLocationRequest with this request and
     * re-registers the listener. A resolvable failure opens the system prompt with request code
     * 999, and a failure to send that prompt is ignored.
     */
    private fun showEnableLocationSetting() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val result = LocationServices.getSettingsClient(activity!!)
            .checkLocationSettings(builder.build())
        result.addOnSuccessListener {
            mLocationRequest = locationRequest
            registerLocationListener()
        }

        result.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(activity!!, 999)
                } catch (e: IntentSender.SendIntentException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Clears the search addresses and the from-coordinates. toSearchLat and toSearchLong are left
     * as they are.
     */
    private fun clearCache() {
        localData.fromSearch = ""
        localData.toSearch = ""
        localData.fromSearchLat = ""
        localData.fromSearchLong = ""
    }


    /**
     * Only non-blank fields overwrite the stored search addresses, so a blank field keeps the
     * stored value.
     */
    private fun saveValues() {
        if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isNullOrBlank()) {
        } else {
            getLocalData().fromSearch =
                requireView().findViewById<EditText>(R.id.edFromAddress).text.toString()
        }
        if (requireView().findViewById<EditText>(R.id.edToAddress).text.isNullOrBlank()) {
        } else {
            getLocalData().toSearch =
                requireView().findViewById<EditText>(R.id.edToAddress).text.toString()
        }
    }

    /**
     * Hides the keyboard only when some view has focus; otherwise it does nothing.
     */
    private fun hideKeyboard() {
        val view = activity?.currentFocus
        if (view != null) {
            val imm: InputMethodManager? =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Gson type for the list of driver price offers
    private class ListTypeToken : TypeToken<List<DriversNewOffersPriceItem>>()

    //dialog
    private fun dialogShowPriceOffers() {
        // show the price offers sent by drivers
        dialogOffersPrice = Dialog(context!!)
        /**
         * Creates a new dialog on each call and keeps it in dialogOffersPrice for checkingDialog.
         */
        dialogOffersPrice?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogOffersPrice?.setCancelable(true)
        dialogOffersPrice?.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogOffersPrice?.setContentView(R.layout.dialog_show_price_offers)

        dialogOffersPrice?.window?.attributes?.windowAnimations =
            R.style.DialogAnimation_2


        val linearLayoutManager = LinearLayoutManager(getContext())

        val rvPriceOffers: RecyclerView? =
            dialogOffersPrice?.findViewById(R.id.rvPriceOffers)
        val adapter = DriversOfferAdapter()

        /**
         * The list is fetched by POST with the order id in the query string and the stored token
         * as the Authorization header.
         */
        val url = getString(R.string.main_url) + "/v1/order/multi-prices?order_id=" +
                getLocalData().activeOrderCityId

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            com.android.volley.Response.Listener { response ->
                if (response != null) {
                    val driverPrices: List<DriversNewOffersPriceItem>? =
                        Gson().fromJson(
                            response,
                            ListTypeToken().type
                        )
                    // The parsed list is also stored in multiPricesValue, whose observer below
                    // loads it into the adapter again. A null or empty list closes the dialog.
                    getModel().multiPricesValue.value = driverPrices

                    if (driverPrices != null) {
                        if (driverPrices.isNotEmpty()) {

                            Log.d("mutliPrices", driverPrices.toString())
                            adapter.setDataOptions(driverPrices)
                            rvPriceOffers?.adapter = adapter
                            rvPriceOffers?.layoutManager = linearLayoutManager

                        } else {
                            dialogOffersPrice!!.dismiss()
                        }
                    } else
                        dialogOffersPrice!!.dismiss()
                } else {
                    dialogOffersPrice!!.dismiss()
                }
            },
            com.android.volley.Response.ErrorListener { error ->
                Log.e("error is ", "" +error)
                // An error closes the dialog. It also sets multiPricesValueNull, whose observer
                // hides the progress bar and reconnects the socket.
                getModel().multiPricesValueNull.value = error
                dialogOffersPrice!!.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String?> {
                val params =
                    HashMap<String, String?>()
                params["Content-Type"] = "application/json; charset=UTF-8"
                params["Authorization"] = getLocalData().token
                return params
            }
        }
        /**
         * Each call builds its own request queue and turns on Volley's debug logging.
         */
        val queue: RequestQueue = Volley.newRequestQueue(activity)
        VolleyLog.DEBUG = true
        queue.add(stringRequest)

        /**
         * These observers are attached to the activity, not to the view, and each is given the
         * adapter, the list and its layout manager.
         */
        getModel().newEventForDriverOffers.observe(activity!!, NewOfferObserver(this, adapter, rvPriceOffers, linearLayoutManager))

        getModel().passengerRejectCertainDriverValue.observe(activity!!, RejectedOfferObserver(this, adapter, rvPriceOffers, linearLayoutManager))

        getModel().multiPricesValue.observe(activity!!, Observer { drivers->

            if (drivers != null) {
                if (drivers.isNotEmpty()) {

                    adapter.setDataOptions(drivers)
                    rvPriceOffers?.adapter = adapter
                    rvPriceOffers?.layoutManager = linearLayoutManager

                } else {
                    dialogOffersPrice!!.dismiss()
                }
            } else {
                dialogOffersPrice!!.dismiss()
            }
        })

        getModel().multiPricesValueNull.observe(activity!!, Observer {
            hideProgress()
            dialogOffersPrice?.dismiss()
            setupSocket()
        })


        /**
         * Accepting sends the order and driver ids as strings and closes the dialog. The result
         * arrives in passengerAcceptPriceEvent.
         */
        adapter.onItemClickAccept = { it: DriversNewOffersPriceItem ->
            getModel().passengerAcceptCertainDriver(
                it.order_id.toString(),
                it.driver_id.toString()
            )
            dialogOffersPrice?.dismiss()
        }

        /**
         * Declining keeps the dialog open; the reject result reaches RejectedOfferObserver.
         */
        adapter.onItemClickDecline = { it: DriversNewOffersPriceItem ->
            getModel().passengerRejectCertainDriver(
                it.order_id.toString(),
                it.driver_id.toString()
            )
        }

        dialogOffersPrice?.show()
        dialogOffersPrice?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)

    }


    //////////////////////////        Checking the drivers prices        ////////////////////////////////////////

    private fun checkingDialog() {
        // If the offers dialog is already showing, it is told to refresh through a "new_offer"
        // event. Otherwise a new one is built, which also happens after the old one was dismissed.
        if (dialogOffersPrice != null) {
            if (dialogOffersPrice!!.isShowing) {
                getModel().newEventForDriverOffers.postValue("new_offer")
            } else {
                dialogShowPriceOffers()

            }
        } else
            dialogShowPriceOffers()
    }

    /**
     * Fixed app version, reported to the server and compared with the stored version in
     * onViewCreated.
     */
    private fun getAppVersion(): Int {
        return 33
    }


    /**
     * These getters return the injected objects under explicit names; the JvmName annotations on
     * the properties keep them from clashing.
     */
    internal fun getLocalData(): LocalData {
        return localData
    }

    private fun getModel(): OrdersViewModel {
        return model
    }

    private fun getModelAuth(): AuthViewModel {
        return modelAuth
    }

    private fun getModelService(): ServicesViewModel {
        return modelService
    }
}
