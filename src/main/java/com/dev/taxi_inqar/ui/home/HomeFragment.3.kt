package com.dev.taxi_inqar.ui.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.home.addoptions.OptionsAddedAdapter
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.ui.to_gis.MapHelper
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageWithoutCenterCropAdvert
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.karumi.dexter.listener.single.PermissionListener
import com.rabtman.wsmanager.WsManager
import pl.bclogic.pulsator4droid.library.PulsatorLayout

/**
 * Order status codes compared against the active order's status field and set by the broadcast
 * receivers. Codes missing from this list are handled as a completed order.
 */
private const val STATUS_NEW = 1

private const val STATUS_FOUND = 2

private const val STATUS_WILL_MEET_YOU = 4

private const val STATUS_DRIVER_WAIT = 5

private const val STATUS_DRIVER_HERE = 9

private const val STATUS_DRIVER_GO = 10

private const val STATUS_TIME_ARRIVE = 12

/**
 * Passenger home screen for city rides. It holds the order form and the map, follows the active
 * order through the view-model observers and broadcast receivers, and reconnects the socket when
 * the network changes. Clicks on the registered views are routed to this fragment's onClick.
 */
open class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, PermissionListener {

    private var map: GoogleMap? = null
    /**
     * 0 until an order is created or loaded. Afterwards it holds one of the STATUS_ constants.
     */
    private var currentOrderStatus = 0
    private var orderId: Int = 0
    private var toSeacrh: String? = null
    private var fromSeacrh: String? = null
    private var fromHistory: Boolean = false
    private var reverse: Boolean = false
    private var userType = 0
    private var driverId: Int = 0
    private var latitudeFrom = 0.0
    private var longitudeFrom: Double = 0.0
    private var latitudeTo = 0.0
    private var longitudeTo: Double = 0.0
    private val addedAdapter = OptionsAddedAdapter()
    private var wsManager: WsManager? = null
    private var advertId: Int = 0
    private var coordinatesFrom: String? = null
    private var coordinatesTo: String? = null
    /**
     * One-shot retry flag for an empty review-id result, shared by both review-id observers.
     */
    private var firstTry: Boolean = false
    private var mDriverLocationMarker: Marker? = null
    private var mMessageReceiver: BroadcastReceiver? = null
    private var mMessageReceiverDriverCancelOrder: BroadcastReceiver? = null
    private var mMessageReceiverDriverSendGo: BroadcastReceiver? = null
    private var mMessageReceiverDriverTimeArrive: BroadcastReceiver? = null
    private var mMessageReceiverDriverWait: BroadcastReceiver? = null
    private var mMessageReceiverOfferPrice: BroadcastReceiver? = null
    private var mMessageReceiverOrderComplete: BroadcastReceiver? = null
    private var mainHandler: Handler? = null
    /**
     * 0 means no price has been offered by a driver.
     */
    private var offeredPrice: Int = 0
    private var passengerReady: Boolean = false
    private var priceOffer: Boolean = false
    private lateinit var progressDrawable: CircularProgressDrawable
    private var advertUrl: String? = ""
    private var advertLink: String? = ""
    private var advertName: String? = ""
    private var driverName: String? = null
    private var driverAvatarUrl: String? = null
    private var driverCarNumber: String? = null
    private var driverPhoneNumber: String? = null
    private var driverCarModel: String? = null
    private var driverCarColor: String? = null
    private var driverRaiting: String? = null
    /**
     * Options the passenger has added. Removals are mirrored to the server only during a started
     * order.
     */
    private var listOptions: MutableList<AddOption> = ArrayList()
    private var cause: String? = null
    private var comment: String? = null
    private var driverMarkerOptions = MarkerOptions()

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The socket is obtained from a singleton for the current user id, not created per
        // fragment.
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
        // The back arrow replaces the host container with the selection screen and adds it to the
        // back stack as "SelectedScreenFragment".
        arrowBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.fmHost, SelectScreenFragment.newInstance())
                    ?.addToBackStack("SelectedScreenFragment")
                    ?.commit()
            }
        })
        // The fragment must be created with arguments, otherwise the !! throws. Missing boolean
        // keys read as false.
        fromHistory = arguments!!.getBoolean("fromHistory")
        reverse = arguments!!.getBoolean("reverse")
        fromSeacrh = arguments?.getString("fromSeacrh")
        toSeacrh = arguments?.getString("toSeacrh")

        // Every change of the online flag, in either direction, calls getFromHistory.
        getModel().connectionOnline.observe(requireActivity(), Observer {
            getFromHistory()
        })
        val tvPriceWithoutDiscount =
            requireView().findViewById(R.id.tvPriceWithoutDiscount) as TextView
        val tvPriceWithoutDiscountForShadow =
            requireView().findViewById(R.id.tvPriceWithoutDiscount) as TextView
        // The strike-through flag is added to the existing paint flags so that the pre-discount
        // price is drawn crossed out.
        tvPriceWithoutDiscount.paintFlags =
            tvPriceWithoutDiscountForShadow.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Network callbacks arrive off the main thread, so the online flag is set with
            // postValue. The socket is reconnected only while the fragment is attached, but the
            // flag is posted in either case.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (isAdded)
                        setupSocket()
                    getModel().connectionOnline.postValue("true")

                }

                override fun onLost(network: Network) {
                    wsManager?.stopConnect()
                    getModel().connectionOnline.postValue("false")


                }
            }
            // From API 24 only the default network is tracked. API 21 to 23 track every network
            // with internet capability, so onAvailable and onLost may fire once per such network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else { // for api 21,22,23 >= LOLLIPOP
                val builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                val networkRequest = builder.build()

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            }
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
        getModelService().getNotice()
        // The token is saved to the server and locally only on success. Exceptions thrown while
        // starting the request are swallowed, and task failures have no listener.
        try {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
                OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    getModelAuth().saveToken(getLocalData().userId, instanceIdResult.token)
                    getLocalData().firebaseToken = instanceIdResult.token
                })
        } catch (e: Exception) {

        }
        getModelAuth().sendDeviceInfo(getAppVersion(), getDeviceInfo())
        // A stored version of 0 means the current version has not been fetched yet. The check
        // below still runs against the stored value in the same pass, before the fetch can answer.
        if (getLocalData().version == 0) {
            getModelAuth().getCurrentVersion()
        }
        // A newer app version is required
        if (33 < getLocalData().version) {
            showErrorVersion()
        }

        // progressDrawable is lateinit and is used by the advert observer, so it has to be
        // assigned before getAdvert is requested.
        progressDrawable = getProgressDrawable(requireActivity())
        mainHandler = Handler(Looper.getMainLooper())
        // Adverts are fetched only when no order is in the "start_order" state. Every order status
        // branch below also hides the advert image.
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


        // A stored driver role is switched on the server using userType, and the local role
        // becomes "passenger" immediately, without waiting for the server's answer.
        if (getLocalData().role == "driver") {

            getModelAuth().switchUserType(getLocalData().userId, userType)
            getLocalData().role = "passenger"


        }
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

        // An existing map fragment is reused, so recreating the view does not add a second one.
        // Its readiness is reported to onMapReady on this fragment.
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



        showEnableLocationSetting()

        // Each receiver below updates currentOrderStatus before the isAdded check, so the status
        // changes even while the fragment is detached. Only the view work and reloads depend on
        // being attached.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_FOUND
                if (isAdded) {
                    requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                    getModel().getActivePassengerOrder("driverLocation")

                }
            }
        }
        // A price offer sets status 9 and opens the checking dialog.
        mMessageReceiverOfferPrice = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_DRIVER_HERE
                if (isAdded) {
                    checkingDialog()

                }
            }
        }
        mMessageReceiverDriverWait = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_WILL_MEET_YOU
                if (isAdded) {
                    getModel().getActivePassengerOrder("driverLocation")
                }
            }
        }
        // The review id is requested with the stored order id before the order state is cleared.
        mMessageReceiverOrderComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isAdded) {
                    getModel().getReviewId(getLocalData().activeOrderCityId)
                    getLocalData().activeOrderCityState = ""
                }
            }
        }

        // The restart uses CLEAR_TASK together with NEW_TASK, so the whole task, including this
        // screen, is replaced by a fresh MainActivity.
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
        // Status 5 switches the screen to the in-progress card and shows the order-done button,
        // without reloading the order.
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
        mMessageReceiverDriverTimeArrive = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                currentOrderStatus = STATUS_TIME_ARRIVE
                if (isAdded) {
                    // The order is reloaded only when the broadcast carries a "timeArrive" extra.
                    // Otherwise only the status changes.
                    val time = intent.hasExtra("timeArrive")
                    if (time) {
                        getModel().getActivePassengerOrder("driverLocation")
                    }
                }
            }
        }
        getModelService().noticeValue.observe(requireActivity(), Observer {
            it?.let {

                showNews(
                    it.imageUrl,
                    it.title,
                    it.text,
                    it.id.toString()
                )
            }
        })
        // A non-null advert shows the image and keeps its id, name and link. A null advert hides
        // the image. Both paths hide the progress indicator.
        getModel().advertValue.observe(requireActivity(), Observer {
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
        getModel().advertValueError.observe(requireActivity(), Observer {

            requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.GONE
            hideProgress()
        })
        getModel().rideWithoutCommentNotFound.observe(requireActivity(), Observer {
            hideProgress()
        })
        getModel().postPassengerReviewDone.observe(requireActivity(), Observer {
            hideProgress()
        })
        getModel().activePassengerOrder.observe(requireActivity(), Observer {
            it?.let { order ->
                order.type?.let { type ->
                    if (type.toInt() == 1) {
                        // Statuses that match none of the constants, for example 3, 6, 7, 8 or 11,
                        // fall through to the else branch and are treated as a finished ride.
                        // Orders whose type is not 1 are ignored entirely.
                        when (order.status) {
                            STATUS_NEW -> {
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).start()
                                // An id of 0 never overwrites the stored order id, and a price of
                                // 0 leaves the start card visible.
                                if (order.id != 0)
                                    getLocalData().activeOrderCityId = order.id
                                if (order.price != 0) {
                                    requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility =
                                        View.GONE
                                    requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility =
                                        View.VISIBLE
                                    // A non-zero discount_price becomes the editable price, and
                                    // the full price is shown struck through. For example, price
                                    // 1000 with discount_price 900 shows "900" and "1000" followed
                                    // by the tenge label.
                                    if (order.discount_price != 0) {
                                        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                            order.discount_price.toString()
                                        requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text =
                                            "${order.price} ${getString(R.string.tenge)}"
                                        getLocalData().setIsPercent(true)
                                        // The value stored through setPercentCount is
                                        // discount_price itself, which is 900 in the example
                                        // above, not a percentage.
                                        getLocalData().setPercentCount(order.discount_price)

                                    } else {
                                        getLocalData().setIsPercent(false)
                                        getLocalData().setPercentCount(order.discount_price)
                                        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text =
                                            order.price.toString()
                                    }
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
                                // The driver-info block is only made visible here. A null or empty
                                // comment leaves it in whatever state it was already in.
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
                                try {
                                    getLocalData().activeOrderCityComment =
                                        order.comment
                                } catch (e: java.lang.Exception) {
                                    getLocalData().activeOrderCityComment = ""
                                }
                                // status matched a constant in this when, so it is non-null and
                                // the !! cannot throw.
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_FOUND -> {
                                requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()
                                // From this status on, the order id is required. A null id throws,
                                // unlike STATUS_NEW, which skips an id of 0.
                                getLocalData().activeOrderCityId = order.id!!
                                if (order.driverPhoneNumber != null)
                                    getLocalData().activeDriverPhone =
                                        order.driverPhoneNumber
                                if (order.driverEntity != null) {
                                    // Any exception while filling driver details resets the stored
                                    // avatar, name and phone to "" and shows the driver card with
                                    // blank values. Steps that already ran before the failure keep
                                    // their effect.
                                    try {
                                        driverGetOrder(
                                            order.driverEntity.extraName,
                                            order.driverEntity.avatar
                                        )
                                        // A rating of "0.0", null or "Новичок" is shown as the
                                        // newbie label in green with the star icon hidden.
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
                                            order.driverEntity?.avatar
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity?.extraName
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        // The driver id comes from driverLocation and not from
                                        // driverEntity. A failure reading it lands in the catch
                                        // below.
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
                                    // The !! throws when driverEntity is null, and the catch then
                                    // skips both the arrival text and the dialog.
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
                                    val carInfo = "$carAutoModel $carColor \n Гос.номер: $carNumber"
                                    // The arrival dialog is suppressed once passengerReady is
                                    // true.
                                    if (!passengerReady)
                                        showDriverArriveDlg(extraName, carInfo, avatar, phone, rating)
                                } catch (e: Exception) {
                                }
                                currentOrderStatus = order.status!!
                                requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility =
                                    View.GONE
                            }
                            STATUS_DRIVER_WAIT -> {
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
                                            order.driverEntity?.avatar
                                        getLocalData().activeOrderCityDriverName =
                                            order.driverEntity?.extraName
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
                                if (order.driver_price != null) {
                                    // driver_price is text. For example, "1500" becomes 1500 here
                                    // and is stored unchanged as "1500".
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
                                // The driver id is not part of this status payload. It comes from
                                // the value stored by an earlier status branch, which writes
                                // activeOrderCityDriverId from order.driverLocation.id.
                                driverId = getLocalData().activeOrderCityDriverId
                                // A non-empty stored offered price overrides the driver_price read
                                // just above. An empty string leaves offeredPrice unchanged. A
                                // non-numeric string throws NumberFormatException.
                                if (getLocalData().activeOrderCityUserOrderOfferedPrice.length > 0)
                                    offeredPrice =
                                        getLocalData().activeOrderCityUserOrderOfferedPrice.toInt()
                                if (order.tempDriverEntity != null) {
                                    driverName = order.tempDriverEntity?.extraName
                                    driverAvatarUrl = order.tempDriverEntity?.avatar
                                    driverCarNumber = order.tempDriverEntity?.carNumber
                                    driverCarModel = order.tempDriverEntity?.carAutoModel
                                    driverCarColor = order.tempDriverEntity?.carColor
                                    // Calling toString on a null rating yields the text "null", so
                                    // driverRaiting always ends up non-null here.
                                    driverRaiting = order.tempDriverEntity?.userRating.toString()
                                    if (driverName != null)
                                        getLocalData().activeOrderCityDriverName =
                                            driverName
                                    if (driverCarNumber != null)
                                        getLocalData().activeOrderCityDriverNumber =
                                            driverCarNumber
                                    if (driverAvatarUrl != null)
                                        getLocalData().activeOrderCityDriverAvatar =
                                            driverAvatarUrl
                                    if (driverPhoneNumber != null)
                                        // driverPhoneNumber is not taken from tempDriverEntity. It
                                        // holds whatever the postGetDriverByIdForPrice observer
                                        // last assigned, or null.
                                        getLocalData().activeOrderCityDriverPhone =
                                            driverPhoneNumber
                                    if (driverRaiting != null)
                                        getLocalData().activeOrderCityDriverRaiting =
                                            driverRaiting
                                    // With both car model and number present, the dialog opens
                                    // only while priceOffer is false. With either one missing, the
                                    // else branch opens it unconditionally.
                                    if (order.tempDriverEntity?.carAutoModel != null && driverCarNumber != null) {
                                        if (!priceOffer)
                                            checkingDialog()
                                        if (driverName != null)
                                            getLocalData().activeOrderCityDriverName =
                                                driverName

                                        if (driverAvatarUrl != null)
                                            getLocalData().activeOrderCityDriverAvatar =
                                                driverAvatarUrl
                                        // The three parts are joined with single spaces. For
                                        // example, model "M", colour "white" and number "A123" are
                                        // stored as "M white A123".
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
                                        // Only this status also resets the stored driver id to 0
                                        // when reading driver details fails.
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
                                            order.driverEntity?.avatar
                                        getLocalData().activeDriverPhone =
                                            order.driverEntity.phone
                                        getLocalData().activeOrderCityDriverId =
                                            order.driverLocation.id
                                        requireView().findViewById<TextView>(R.id.tvDriverArrive).visibility =
                                            View.VISIBLE
                                        // The arrival text is filled only when it is blank. Text
                                        // already set by an earlier status, such as "Вас ожидает
                                        // ..." from STATUS_WILL_MEET_YOU, is kept.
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
                                // This branch writes the price with the tenge string resource,
                                // while the other statuses use the "₸" symbol.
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
                                // Any unmatched status ends the ride locally and asks for a ride
                                // that still needs a review.
                                orderDone()
                                getModel().getRideWithoutComment_2()
                            }
                        }
                    }
                }
            }
        })
        // A null driver avatar or name reaches the review dialog as "".
        getModel().rideWithoutComment.observe(requireActivity(),
            Observer { orderNoComment ->
                showOrderCompleteDlg(
                    orderNoComment.reviewId,
                    orderNoComment.driverEntity.avatar ?: "",
                    orderNoComment.driverEntity.extraName ?: ""
                )
            })
        getModel().rideWithoutCommentNotFound.observe(requireActivity(), Observer {
            hideProgress()
        })
        getModel().postDriverLocationValue.observe(requireActivity(), Observer { location ->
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
        // A confirmed price change restores the button's enabled look, then hides it together with
        // the offer label.
        getModel().passengerChangePriceEvent.observe(requireActivity(), Observer {
            it?.let { price ->
                requireView().findViewById<Button>(R.id.detailBtnChangePrice)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).isEnabled = true
                requireView().findViewById<TextView>(R.id.detailTvWeOfferPrice).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).visibility =
                    View.GONE
                // The stored price is read from the editable field before that field is
                // overwritten with the server's values below. It therefore holds the price shown
                // before the change was confirmed, not the returned discount price.
                getLocalData().activeOrderCityPrice =
                    requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString()
                // With a discount, the discounted price goes into the editable field and the full
                // price into the struck-through label.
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
        // Only "success" clears the order state and restarts MainActivity. Failures are handled by
        // the error observer.
        getModel().passengerCancelWithoutDriverValue.observe(requireActivity(), Observer {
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

        // A successful address change locks both detail fields again and restores the edit icon.
        getModel().passengerChangeAddressEvent.observe(requireActivity(), Observer {
            if (it == "success") {
                requireView().findViewById<ImageView>(R.id.detailIvDetailEdit)
                    .setImageResource(R.drawable.ic_edit_detail_order)
                setNonEditableEditText(requireView().findViewById<EditText>(R.id.detailTvFrom))
                setNonEditableEditText(requireView().findViewById<EditText>(R.id.detailTvWhere))
                Toast.makeText(requireActivity(), getString(R.string.order_changed), Toast.LENGTH_SHORT)
                    .show()
            }
        })
        // A created order starts the searching animation with status 1, stores the new id and
        // copies the typed addresses into the detail card.
        getModel().postCreateOrder.observe(requireActivity(), Observer {
            requireView().findViewById<PulsatorLayout>(R.id.pulsator).start()
            currentOrderStatus = STATUS_NEW
            orderId = it.id
            getLocalData().activeOrderCityId = orderId
            // The price is trimmed before it is saved, and the last argument is passed as an empty
            // string.
            saveDataOrder(
                requireView().findViewById<EditText>(R.id.edFromAddress).text.toString(),
                requireView().findViewById<EditText>(R.id.edToAddress).text.toString(),
                requireView().findViewById<EditText>(R.id.edPrice).text.trim().toString(),
                requireView().findViewById<EditText>(R.id.edComment).text.toString(), ""
            )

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
            // The driver-info block follows the typed comment, visible when it is non-empty and
            // hidden when it is empty.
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
            // The "start_order" state suppresses advert loading on the next start and makes option
            // removal also delete the option on the server.
            getLocalData().activeOrderCityState = "start_order"
            // it.id is the same value stored above through orderId.
            getLocalData().activeOrderCityId = it.id
            requireView().findViewById<ImageView>(R.id.ivUserAdvert).visibility = View.GONE
        })
        getModel().postChangeEvent.observe(requireActivity(), Observer {
            if (it == "success") {
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        // clearCache runs on every value, whether or not the result is "success". The order state
        // and driver phone are cleared only on success, before the review id is requested.
        getModel().passengerOrderDonePost.observe(requireActivity(), Observer {
            if (it == "success") {

                getLocalData().activeOrderCityState = ""

                getLocalData().activeDriverPhone = ""
                getModel().getReviewIdPassenger(getLocalData().activeOrderCityId)
            }
            clearCache()
        })
        // The first review id in the list is used, and any others are ignored.
        getModel().postReviewId.observe(
            requireActivity(),
            Observer { listOfItems ->
                if (listOfItems.size > 0)
                    showOrderCompleteDlg(listOfItems[0].review_id)
                else {
                    // An empty review list is retried once. A second empty result restarts
                    // MainActivity instead. firstTry is shared with the postReviewIdPassenger
                    // observer, so the two observers together allow a single retry.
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
        // Accepting a price sets status 2 locally and reloads the order to get the driver details.
        getModel().passengerAcceptPriceEvent.observe(requireActivity(), Observer {
            if (it == "success") {
                getModel().getActivePassengerOrder("driverLocation")
                currentOrderStatus = STATUS_FOUND
            }
        })
        // A non-zero offeredPrice is passed along, so the driver card shows the offered amount.
        // Otherwise the card is built from name and avatar only.
        getModel().postGetDriverById.observe(requireActivity(), Observer { driver ->

            driver?.let {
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
        // The cancellation reason is sent only after the cancel succeeds, and it uses the cause
        // held at that moment, which may be null.
        getModel().postPassengerCancelOrderEvent.observe(requireActivity(), Observer {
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
                // The order state is cleared after startActivity is called, but still within this
                // callback.
                getLocalData().activeOrderCityState = ""

            }
        })
        // The driver's details are stored locally before the dialog check, so they stay saved
        // whichever branch runs.
        getModel().postGetDriverByIdForPrice.observe(requireActivity(), Observer { driver ->

            driver?.let {
                driverName = it.user.username
                driverAvatarUrl = it.user.avatarUrl
                driverCarNumber = it.car.car_number
                driverCarModel = it.car.autoModel
                driverCarColor = it.car.car_color
                driverPhoneNumber = it.user.phone
                getLocalData().activeDriverPhone = it.user.phone
                driverRaiting = it.driverRating.toString()
                getLocalData().activeOrderCityDriverName =
                    driverName
                getLocalData().activeOrderCityDriverNumber =
                    driverCarNumber
                getLocalData().activeOrderCityDriverAvatar =
                    driverAvatarUrl
                getLocalData().activeOrderCityDriverPhone =
                    driverPhoneNumber
                getLocalData().activeOrderCityDriverRaiting =
                    driverRaiting
                // This follows the same rule as the tempDriverEntity branch: a complete car record
                // respects priceOffer, and an incomplete one always opens checkingDialog.
                if (it.car.autoModel != null && driverCarNumber != null) {
                    if (!priceOffer)
                        checkingDialog()
                    getLocalData().activeOrderCityDriverName =
                        driverName
                    getLocalData().activeOrderCityDriverAvatar =
                        driverAvatarUrl
                    // The stored number is replaced by the combined "model colour number" text,
                    // overwriting the bare car number written a few lines above.
                    getLocalData().activeOrderCityDriverNumber =
                        "$driverCarModel $driverCarColor $driverCarNumber"
                } else {

                    checkingDialog()
                    getLocalData().activeOrderCityDriverAvatar =
                        driverAvatarUrl
                }


            }
        })
        getModel().postReviewIdPassenger.observe(requireActivity(), Observer { listOfItems ->
            if (listOfItems.size > 0)
                showOrderCompleteDlg(listOfItems[0].review_id)
            else {
                if (!firstTry) {
                    // The retry goes through getReviewId, so its answer arrives at the
                    // postReviewId observer and not at this one.
                    getModel().getReviewId(getLocalData().activeOrderCityId)
                    firstTry = true
                } else {
                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)

                }
            }
        })
        getModel().postPassengerReviewDone.observe(requireActivity(), Observer {
            if (it == "success") {

                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        // The restart happens for any value, with no check for "success".
        getModel().postPassengerReason.observe(requireActivity(), Observer {

            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        })
        // A declined price returns the order to status 1. The error path below does the same and
        // also reloads the order.
        getModel().postPassengerDeclinePrice.observe(requireActivity(), Observer {
            Toast.makeText(
                requireActivity(),
                getString(R.string.passenger_decline_price),
                Toast.LENGTH_SHORT
            ).show()
            currentOrderStatus = STATUS_NEW
        })
        // A null driver or username throws NullPointerException here. The car fields are read
        // without null checks.
        getModel().postDriverForArriveDialog.observe(requireActivity(), Observer { driver ->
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
            // The rating is stored as text first, and the dialog is then given the stored value,
            // not the raw rating object.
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
        // Progress follows isLoading. Any error, whatever its kind, shows the same no-connection
        // toast.
        getModel().responseEvent.observe(requireActivity(), Observer {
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
        // This handles driver-related requests in the same way as the order requests above.
        getModel().responseEventDriver.observe(requireActivity(), Observer {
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
        // After a failed cancellation the button gets back its enabled look and red text. A
        // non-null error is reported through sendToTelegram with a fixed label, and the order is
        // reloaded to resynchronise the screen.
        getModel().passengerCancelWithoutDriverError.observe(requireActivity(), Observer {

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
        getModel().passengerChangePriceError.observe(requireActivity(), Observer {
            it?.let { it ->
                requireView().findViewById<Button>(R.id.detailBtnChangePrice)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.detailBtnChangePrice).isEnabled = true
                getModel().getActivePassengerOrder("driverLocation")
                sendToTelegram("Редактирование цены пассажиром", it.toString())
            } ?: getModel().getActivePassengerOrder("driverLocation")
        })
        getModel().postCreateError.observe(requireActivity(), Observer {
            // A non-null create error re-validates the form and sends createOrder again. A null
            // error only re-enables the send button and reloads the active order.
            it?.let { it1 ->
                if (requireView().findViewById<EditText>(R.id.edPrice).text.isNotEmpty()) {
                    // The minimum accepted price is 300. For example, 299 shows the min_price_300
                    // toast and 300 proceeds. Text that is not an integer throws
                    // NumberFormatException from toInt.
                    if (requireView().findViewById<EditText>(R.id.edPrice).text.toString()
                            .toInt() >= 300
                    ) {
                        if (!requireView().findViewById<EditText>(R.id.edFromAddress).text.isNullOrEmpty() && !requireView().findViewById<EditText>(
                                R.id.edToAddress
                            ).text.isNullOrEmpty() && requireView().findViewById<EditText>(R.id.edPrice).text.isNotEmpty()
                        ) {
                            // The button is disabled before createOrder is sent, so a second tap
                            // cannot send a duplicate order while the first request is pending.
                            requireView().findViewById<Button>(R.id.btnSendOrder)
                                .setBackgroundResource(R.drawable.rounded_pressed)
                            requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = false
                            // Coordinates are sent as "latitude,longitude". For example, 43.25 and
                            // 76.95 become "43.25,76.95". Points that were never set are sent as
                            // "0.0,0.0".
                            val coordinatesFrom = "${latitudeFrom},${longitudeFrom}"
                            val coordinatesTo = "${latitudeTo},${longitudeTo}"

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

                requireView().findViewById<Button>(R.id.btnSendOrder)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = true
                getModel().getActivePassengerOrder("driverLocation")
            }

        })
        // Both paths re-enable the order-done button and reload the order. Only a non-null error
        // is reported.
        getModel().passengerOrderDoneError.observe(requireActivity(), Observer {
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
        // This error path starts MainActivity without the clear-task flags, so the current task
        // and back stack stay in place. It also clears the order state and reloads the order.
        getModel().postPassengerCancelOrderError.observe(requireActivity(), Observer {
            it?.let {it1->
                val intent = Intent(requireActivity(), MainActivity::class.java)
                startActivity(intent)
                getLocalData().activeOrderCityState = ""
                sendToTelegram("Пассажир отменяет заказ", it1.toString())
                getModel().getActivePassengerOrder("driverLocation")
            } ?: getModel().getActivePassengerOrder("driverLocation")
        })
        // The restart is issued first, and the error report and order reload are still requested
        // from this same callback.
        getModel().postReviewIdPassengerError.observe(requireActivity(), Observer {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            it?.let {it1->
                sendToTelegram("Пассажир получает id отзыва", it1.toString())
            }
            getModel().getActivePassengerOrder("driverLocation")
        })
        // The restart is issued first, and the error report and reload follow in the same
        // callback.
        getModel().postPassengerReasonError.observe(requireActivity(), Observer {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            it?.let {it1->
                sendToTelegram("Пассажир отправил причину отказа", it1.toString())
            }
            getModel().getActivePassengerOrder("driverLocation")
        })
        // A failed decline also returns the order to status 1 and resynchronises it from the
        // server.
        getModel().postPassengerDeclinePriceError.observe(requireActivity(), Observer {
            currentOrderStatus = STATUS_NEW
            getModel().getActivePassengerOrder("driverLocation")
        })
        addedAdapter.setOnItemAddedClick {
            listOptions.remove(it)
            // The option is always removed from the local list. The server is told only while an
            // order is started, because before that the options exist only locally.
            if (getLocalData().activeOrderCityState == "start_order") {
                getModel().passengerDeleteOptions(
                    getLocalData().activeOrderCityId,
                    it.id
                )
            }
        }
    }


}
