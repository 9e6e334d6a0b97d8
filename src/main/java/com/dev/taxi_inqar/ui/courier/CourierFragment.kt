/*
 * Takes a delivery order from address picking to rating. A tap on either address swaps in
 * NewMarkers, which comes back through newInstance with one address, and the other address is
 * restored from LocalData's search fields. The order button checks the price and addresses, then
 * calls OrdersViewModel.createCourierOrder. Its LiveData results store the order id and open the
 * socket, or re-enable the button. Socket events then drive the offers dialog, which fetches the
 * offers with Volley and hands later refetches to NewOfferObserver and RejectedOfferObserver. The
 * shared Volley queue, the socket and the location updates are released in onDestroy.
 */
package com.dev.taxi_inqar.ui.courier

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.ui.home.offer_price.DriversOfferAdapter
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import kotlinx.android.synthetic.main.fragment_courier.view.*
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.emptyParameterDefinition

/**
 * Courier order, HomeFragment's twin for deliveries: from and to are picked on the map
 * (NewMarkers), the price and comment create the order (v1/order/create-delivery), drivers' price
 * offers arrive over the socket into the offers dialog, and a finished order asks for a rating.
 */
class CourierFragment : Fragment(), View.OnClickListener {

    companion object {
        /** [from] and [to] are the addresses NewMarkers hands back; "" when not picked. */
        fun newInstance(from: String, to: String): CourierFragment {
            // onViewCreated reads these two keys back; if both are empty, the address fields keep
            // their layout text.
            val args = Bundle()
            args.putString("from", from)
            args.putString("to", to)
            val fragment = CourierFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resolved on first use through LocalDataInject. It is public because NewOfferObserver and
     * RejectedOfferObserver read the token and the active order id from it.
     */
    val localData: LocalData by lazy {
        LocalDataInject(this, "", null, emptyParameterDefinition()).invoke() as LocalData
    }
    /**
     * Koin's viewModel delegate scopes this OrdersViewModel to this fragment, so every LiveData
     * observed below belongs to this screen alone.
     */
    private val model: OrdersViewModel by viewModel()
    /**
     * The offers dialog built last, or null. checkingDialog reads isShowing, and both offer
     * observers dismiss it with !!. dialogShowPriceOffers assigns it before it registers those
     * observers.
     */
    var dialogOffersPrice: Dialog? = null
    /**
     * Kept so that onDestroy removes the same callback it registered. It stays null until
     * startLocationUpdates runs.
     */
    var locationCallback: LocationCallback? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * The socket used once an order exists. setupSocket stops the previous one before it replaces
     * it.
     */
    private var wsManager: WsManager? = null
    /**
     * queue() builds this on first use, and the offer observers share it. onDestroy stops it and
     * sets it to null, so a later queue() call builds a fresh one.
     */
    private var requestQueue: RequestQueue? = null
    // The device's last fix: the pickup point when none was picked on the map
    private var latitudeFrom = 0.0
    /**
     * Both stay 0.0 until the first fix arrives. An order placed before then sends "0.0,0.0" as
     * its pickup when no pickup was picked on the map.
     */
    private var longitudeFrom = 0.0

    /**
     * Each socket text is parsed as JSON and dispatched on its event field. Events not listed in
     * the when are ignored.
     */
    private val wsStatusListener = object : WsStatusListener() {
        override fun onMessage(text: String) {
            try {
                when (JSONObject(text).getString("event")) {
                    "event_driver_offer_price", "event_driver_decline_price" -> checkingDialog()
                    "event_order_complete" -> model.getReviewId(localData.getActiveOrderCityId())
                    "event_order_cancel_driver", "event_order_cancel_system" ->
                        showInfo(getString(R.string.courier_canceled))
                }
            } catch (t: Throwable) {
                // Malformed JSON, a missing event key, or an exception thrown by a handler is only
                // logged here. A bad message therefore does not reach the socket library.
                Log.w("CourierFragment", "Socket message not handled: $text", t)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_courier, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // NewMarkers hands back the address it picked; the other one is the earlier pick
        val from = arguments?.getString("from").orEmpty()
        val to = arguments?.getString("to").orEmpty()
        // A non-empty from wins when both arguments are set. When neither is set, both text views
        // keep their layout values.
        if (from.isNotEmpty()) {
            view.tvCourierFrom.text = from
            view.tvCourierTo.text = localData.toSearch
        } else if (to.isNotEmpty()) {
            view.tvCourierTo.text = to
            view.tvCourierFrom.text = localData.fromSearch
        }
        view.tvCourierFrom.setOnClickListener(this)
        view.tvCourierTo.setOnClickListener(this)
        view.btnCourierOrder.setOnClickListener(this)

        // The new order id is stored before the socket opens. The offers URL, the review lookup
        // and the observers all read it from LocalData.
        model.createCourierOrderValue.observe(viewLifecycleOwner, Observer { id ->
            localData.setActiveOrderCityId(id)
            view.tvCourierStatus.text = getString(R.string.courier_searching)
            setupSocket()
        })
        // Re-enables the button that onClick disabled, so the user can try again after the error
        // toast.
        model.createCourierOrderError.observe(viewLifecycleOwner, Observer {
            view.btnCourierOrder.isEnabled = true
            Toast.makeText(activity, R.string.internal_error_try_later, Toast.LENGTH_SHORT).show()
            sendToTelegram("Создание заказа курьера", it.toString())
        })
        model.passengerAcceptCertainDriverValue.observe(viewLifecycleOwner, Observer {
            view.tvCourierStatus.text = getString(R.string.courier_found)
        })
        // Only the first review id is used, and an empty list opens no rating dialog.
        model.postReviewId.observe(viewLifecycleOwner, Observer { reviews ->
            if (reviews.isNotEmpty()) showOrderCompleteDlg(reviews[0].review_id)
        })

        // Checks the device's location settings with a default request.
        // LocationSettingsSuccessListener runs only when the check succeeds, and it receives this
        // fragment.
        LocationServices.getSettingsClient(requireActivity())
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(LocationRequest.create()).build())
            .addOnSuccessListener(LocationSettingsSuccessListener<Any>(mLocationRequest, this))
    }

    /**
     * Both address taps open the map picker with a tag naming which end is being picked. The order
     * button runs the checks below in order and stops at the first one that fails.
     */
    override fun onClick(v: View?) {
        val view = requireView()
        when (v?.id) {
            R.id.tvCourierFrom -> pickOnMap("from_courier")
            R.id.tvCourierTo -> pickOnMap("to_courier")
            R.id.btnCourierOrder -> {
                val price = view.edCourierPrice.text.toString()
                // A blank or non-numeric price fails here, so the toInt calls below cannot throw.
                if (price.toIntOrNull() == null) {
                    Toast.makeText(activity, getString(R.string.enter_order_price), Toast.LENGTH_SHORT).show()
                } else if (price.toInt() < 300) {
                    Toast.makeText(activity, getString(R.string.min_order_price), Toast.LENGTH_SHORT).show()
                } else if (view.tvCourierFrom.text.isEmpty() || view.tvCourierTo.text.isEmpty()) {
                    Toast.makeText(activity, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show()
                } else {
                    // Disabled so that repeated taps send one request. Only
                    // createCourierOrderError turns it back on.
                    view.btnCourierOrder.isEnabled = false
                    // The map's picks, else the device's fix for the pickup
                    val latLngFrom = if (localData.fromSearchLat.isEmpty()) "$latitudeFrom,$longitudeFrom"
                    else localData.fromSearchLat + "," + localData.fromSearchLong
                    // Only the latitude fields are tested for emptiness. A stored lat "1.5" with
                    // long "2.5" gives "1.5,2.5", and no picked destination gives "0.0,0.0" while
                    // the address text is still sent.
                    val latLngTo = if (localData.toSearchLat.isEmpty()) "0.0,0.0"
                    else localData.toSearchLat + "," + localData.toSearchLong
                    model.createCourierOrder(view.tvCourierFrom.text.toString(), view.tvCourierTo.text.toString(),
                        price.toInt(), view.edCourierComment.text.toString(), latLngFrom, latLngTo)
                }
            }
        }
    }

    /**
     * Replaces this screen in container_fragment and pushes it on the back stack under
     * "CourierFragment", so Back returns to the courier form.
     */
    private fun pickOnMap(destination: String) {
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
            ?.replace(R.id.container_fragment, NewMarkers.newInstance(destination))
            ?.addToBackStack("CourierFragment")
            ?.commit()
    }

    /**
     * Asks for high-accuracy fixes every 10 s, and no faster than every 2 s. Each fix overwrites
     * latitudeFrom and longitudeFrom. Without fine location permission the callback is built but
     * never registered, so the coordinates stay 0.0.
     */
    fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 10000
            fastestInterval = 2000
        }
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.lastLocation?.let {
                    latitudeFrom = it.latitude
                    longitudeFrom = it.longitude
                }
            }
        }
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Creates the Volley queue on the first call and caches it. Every later call, including those
     * from the offer observers, reuses it until onDestroy.
     */
    fun queue(): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(requireActivity()).also { requestQueue = it }

    /**
     * Stops the socket held so far, then fetches one for the stored user id and attaches
     * wsStatusListener before connecting.
     */
    private fun setupSocket() {
        wsManager?.stopConnect()
        wsManager = SocketSingleton.getInstance(requireActivity(), localData.getUserId())
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * Releases the socket, the Volley queue and the location callback. Requests still waiting in
     * the stopped queue are not sent.
     */
    override fun onDestroy() {
        super.onDestroy()
        wsManager?.stopConnect()
        requestQueue?.stop()
        requestQueue = null
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(requireActivity()).removeLocationUpdates(it) }
    }

    // While the offers dialog is open a new offer refetches its list; else the dialog opens
    private fun checkingDialog() {
        // The value "new_offer" only wakes NewOfferObserver, which ignores it and refetches the
        // list.
        if (dialogOffersPrice?.isShowing == true) model.newEventForDriverOffers.postValue("new_offer")
        else dialogShowPriceOffers()
    }

    /**
     * Builds a new dialog on each call and stores it in dialogOffersPrice. Its list comes from a
     * POST to multi-prices for the stored order id.
     */
    private fun dialogShowPriceOffers() {
        val dialog = Dialog(requireContext())
        dialogOffersPrice = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_show_price_offers)
        val rvPriceOffers: RecyclerView? = dialog.findViewById(R.id.rvPriceOffers)
        val linearLayoutManager = LinearLayoutManager(context)
        val adapter = DriversOfferAdapter()
        // Accepting closes the dialog. Declining leaves it open, and the reject result then
        // triggers a refetch through RejectedOfferObserver.
        adapter.onItemClickAccept = {
            model.passengerAcceptCertainDriver(it.order_id.toString(), it.driver_id.toString())
            dialog.dismiss()
        }
        adapter.onItemClickDecline = { model.passengerRejectCertainDriver(it.order_id.toString(), it.driver_id.toString()) }

        // For a stored order id 57, the URL is main_url followed by
        // /v1/order/multi-prices?order_id=57.
        val url = getString(R.string.main_url) + "/v1/order/multi-prices?order_id=" + localData.getActiveOrderCityId()
        val request = object : StringRequest(Method.POST, url, Response.Listener { response ->
            val offers: List<DriversNewOffersPriceItem>? = Gson().fromJson(response, OffersPriceTypeToken().type)
            // A null or empty list, or any request error, closes the dialog instead of showing an
            // empty one.
            if (offers.isNullOrEmpty()) dialog.dismiss()
            else {
                adapter.setDataOptions(offers)
                rvPriceOffers?.adapter = adapter
                rvPriceOffers?.layoutManager = linearLayoutManager
            }
        }, Response.ErrorListener { dialog.dismiss() }) {
            override fun getHeaders(): Map<String, String> =
                hashMapOf("Content-Type" to "application/json; charset=UTF-8", "Authorization" to localData.getToken())
        }
        queue().add(request)
        // Later offers and declines refetch the list into the open dialog
        model.newEventForDriverOffers.removeObservers(viewLifecycleOwner)
        model.passengerRejectCertainDriverValue.removeObservers(viewLifecycleOwner)
        model.newEventForDriverOffers.observe(viewLifecycleOwner, NewOfferObserver<Any>(this, adapter, rvPriceOffers, linearLayoutManager))
        model.passengerRejectCertainDriverValue.observe(viewLifecycleOwner, RejectedOfferObserver<Any>(this, adapter, rvPriceOffers, linearLayoutManager))
        // The width is set after show, so the dialog spans the screen and wraps its content's
        // height.
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Not cancelable, so the user has to rate or skip. Each quick-review button's listener
     * receives the review field and the button itself.
     */
    private fun showOrderCompleteDlg(reviewId: Int) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rate_trip_passenger)
        val review = dialog.findViewById<TextView>(R.id.edDialogCompletedReview)
        val rating = dialog.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting)
        dialog.findViewById<Button>(R.id.btnExcellent).let { it.setOnClickListener(ExcellentReviewListener(review, it)) }
        dialog.findViewById<Button>(R.id.btnGood).let { it.setOnClickListener(GoodReviewListener(review, it)) }
        dialog.findViewById<Button>(R.id.btnNormal).let { it.setOnClickListener(NormalReviewListener(review, it)) }
        dialog.findViewById<Button>(R.id.btnTolerantly).let { it.setOnClickListener(TolerantlyReviewListener(review, it)) }
        dialog.findViewById<Button>(R.id.btnBad).let { it.setOnClickListener(BadReviewListener(review, it)) }
        dialog.findViewById<Button>(R.id.btnAwful).let { it.setOnClickListener(AwfulButtonClickListener(review, it)) }
        dialog.findViewById<TextView>(R.id.btnDialogCompletedRateTrip).setOnClickListener {
            // The bar's progress is halved with integer division: progress 10 sends 5, and 7 sends
            // 3. An empty review sends the fixed no-comment text.
            model.updateReviewForPassenger(reviewId, rating.progress / 2, review.text.toString().ifEmpty { "Нет комментария" })
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            // Skipping still answers the review, with rating 0 and the same no-comment text.
            model.updateReviewForPassenger(reviewId, 0, "Нет комментария")
            dialog.dismiss()
        }
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Shows message in the cancel-notice layout. The Ok button's listener receives the dialog.
     */
    private fun showInfo(message: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_passenger_already_cancel)
        dialog.findViewById<TextView>(R.id.tvTitle).text = message
        dialog.findViewById<Button>(R.id.btnDialogOk).setOnClickListener(DismissClickListener(dialog))
        dialog.show()
    }

    // A failure report to the team's Telegram chat (the bot token and chat id are placeholders)
    private fun sendToTelegram(type: String, message: String) {
        val token = "YOUR_BOT_TOKEN"
        val chatId = "YOUR_CHAT_ID"
        // The text joins user name, type and message: name "A", type "T" and message "m" give
        // "Пользователь: A,T, m".
        val sb = StringBuilder("Пользователь: " + localData.getUsername() + "," + type + ", " + message)
        // One GET to the Telegram Bot API sendMessage method. The text is URL-encoded so that
        // commas, spaces and Cyrillic survive the query string.
        queue().add(TelegramStringRequest(token, chatId, sb, Request.Method.GET,
            "https://api.telegram.org/bot$token/sendMessage?chat_id=$chatId&text=" + Uri.encode(sb.toString()),
            TelegramResponseListener, TelegramErrorListener))
    }
}
