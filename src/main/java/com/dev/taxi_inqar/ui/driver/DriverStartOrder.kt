/*
 * Carries one active driver order from arrival to completion or cancel. Buttons call
 * OrdersViewModel with the order id from the arguments. Each result LiveData either refetches the
 * active order, whose status picks the visible buttons, or leaves for OrdersFragment. Socket
 * events posted to UserViewModel and local broadcasts also trigger a refetch. The socket, the
 * receiver and the location updates start in onResume and stop in onPause. The route distance and
 * SOS reports go through one Volley queue kept for the whole process.
 */
package com.dev.taxi_inqar.ui.driver

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.orders.DriverSocketListener
import com.dev.taxi_inqar.ui.orders.OrdersFragment
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.ui.to_gis.MapHelper
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.dev.taxi_inqar.util.maps.getURL
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.rabtman.wsmanager.WsManager
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.json.JSONObject
import org.koin.core.parameter.emptyParameterDefinition

/**
 * The driver's active city order, opened with DriverTimeFragment.newInstance's arguments: tell the
 * passenger the driver is here, finish or cancel the order, call the passenger, or send an SOS; the
 * route's distance is shown. The order's status is fetched again whenever the passenger's side
 * changes it; while the screen is shown, the device's positions go to the passenger's map.
 */
class DriverStartOrder : Fragment() {
    /**
     * Both models are shared through the owner passed as from, so their LiveData can hold values
     * set before this screen existed. That is why the observers below clear each one-shot value
     * after use.
     */
    private val model: OrdersViewModel by sharedViewModel(from = DriverOrderActivityGetter(this))
    private val userModel: UserViewModel by sharedViewModel(from = DriverOrderActivityGetter2(this))
    private val localData: LocalData by lazy { DriverOrderLocalDataInjector(this, "", null, emptyParameterDefinition())() as LocalData }
    private var wsManager: WsManager? = null
    /**
     * Stays 0 when the arguments lack an id. activeDriverOrder updates are applied only when their
     * id equals this value.
     */
    private var orderId = 0

    private companion object {
        /** One request queue for the whole process, so that its worker threads are made only once. */
        private var queue: RequestQueue? = null
    }

    /**
     * Built with the application context, so the cached queue holds no reference to this activity.
     */
    private fun requestQueue(): RequestQueue =
        queue ?: Volley.newRequestQueue(requireActivity().applicationContext).also { queue = it }

    /** The push service's broadcasts about the passenger's side of the order. */
    private val passengerReceiver = object : BroadcastReceiver() {
        // Every registered action, whatever its extras, only refetches the active order.
        override fun onReceive(context: Context?, intent: Intent?) {
            model.getActiveDriverOrder(OrdersFragment.EXPAND)
        }
    }

    /** Sends each position under the location id the sign-in stored. */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.lastLocation?.let { userModel.sendDriverLocation(localData.locationId, it.latitude, it.longitude) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_driver_start_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderId = arguments?.getInt("id") ?: 0
        view.findViewById<TextView>(R.id.tvPassengerName).text = arguments?.getString("name")
        view.findViewById<TextView>(R.id.tvOrderFrom).text = arguments?.getString("from")
        view.findViewById<TextView>(R.id.tvOrderTo).text = arguments?.getString("to")
        // A price argument of 1500 shows as "1500 ₸", and a missing price reads as 0.
        view.findViewById<TextView>(R.id.tvOrderPrice).text = "${arguments?.getInt("price")} ₸"
        view.findViewById<TextView>(R.id.tvOrderOptions).visibility = if (arguments?.getBoolean("options") == true) View.VISIBLE else View.GONE
        view.findViewById<CircleImageView>(R.id.ivPassengerAvatar).loadImage(arguments?.getString("avatar"), getProgressDrawable(requireActivity()))

        view.findViewById<Button>(R.id.btnDriverWait).setOnClickListener { model.driverWaitNew(orderId) }
        view.findViewById<Button>(R.id.btnOrderDone).setOnClickListener { model.driverOrderDone(orderId) }
        view.findViewById<Button>(R.id.btnOrderCancel).setOnClickListener { model.driverCancelOrder(orderId) }
        view.findViewById<Button>(R.id.btnSos).setOnClickListener { showSos() }
        view.findViewById<Button>(R.id.btnCallPassenger).setOnClickListener {
            // A plus is put in front of the stored digits, so a stored "123" dials "+123".
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+${localData.activeOrderCityPassengerPhone}")))
        }

        // Null values and updates for other orders are ignored, because the shared model may carry
        // them.
        model.activeDriverOrder.observe(viewLifecycleOwner, Observer { order ->
            if (order != null && order.id == orderId) showStatus(order.status)
        })
        model.activeDriverOrderError.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { backToOrders() }
        })
        // Setting the value to null notifies this observer again, and the null guard above skips
        // that second call. This keeps a result left in the shared model from firing again on a
        // recreated view.
        model.postDriverArriveEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postDriverArriveEvent.value = null
            model.getActiveDriverOrder(OrdersFragment.EXPAND)
        })
        model.postOrderDoneEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postOrderDoneEvent.value = null
            backToOrders()
        })
        // Only "success" leaves the screen. Any other string stays in the model and is ignored
        // here.
        model.postChangeEvent.observe(viewLifecycleOwner, Observer {
            if (it != "success") return@Observer
            model.postChangeEvent.value = null
            backToOrders()
        })
        // The arrive, done and cancel errors share one handler: show a toast, clear the error, and
        // refetch so the buttons match the server's status.
        for (error in listOf(model.postDriverArriveError, model.postOrderDoneError, model.postDriverCancelOrderError)) {
            error.observe(viewLifecycleOwner, Observer {
                it ?: return@Observer
                error.value = null
                Toast.makeText(activity, R.string.order_status_error, Toast.LENGTH_SHORT).show()
                model.getActiveDriverOrder(OrdersFragment.EXPAND)
            })
        }
        // Any non-null socket event refetches the order, and clearing it keeps the same event from
        // firing twice.
        userModel.postSocketEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            userModel.postSocketEvent.value = null
            model.getActiveDriverOrder(OrdersFragment.EXPAND)
        })
        // Fetches once on creation so that showStatus runs before any event arrives. The route is
        // requested once per view.
        model.getActiveDriverOrder(OrdersFragment.EXPAND)
        requestRoute()
    }

    override fun onResume() {
        super.onResume()
        // Connected on each resume and stopped in onPause, so socket events reach this screen only
        // while it is in front.
        wsManager = SocketSingleton.getInstance(requireActivity(), localData.userId)
        wsManager?.setWsStatusListener(DriverSocketListener(userModel))
        wsManager?.startConnect()
        val filter = IntentFilter().apply {
            listOf("clientCancelOrder", "client_cancel_without_driver", "passengerReady", "passengerOrderDone").forEach { addAction(it) }
        }
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(passengerReceiver, filter)
        // Without location permission no updates are requested, and no positions reach the
        // passenger's map. The request asks for a fix every 5 s.
        if (MapHelper.isPermissionGiven(requireActivity()))
            LocationServices.getFusedLocationProviderClient(requireActivity()).requestLocationUpdates(
                LocationRequest.create().setInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), locationCallback, Looper.myLooper())
    }

    override fun onPause() {
        super.onPause()
        wsManager?.stopConnect()
        wsManager = null
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(passengerReceiver)
        LocationServices.getFusedLocationProviderClient(requireActivity()).removeLocationUpdates(locationCallback)
    }

    /** Driving to the passenger: "I'm here"; waiting or riding: "Done". */
    private fun showStatus(status: Int) {
        val view = view ?: return
        // Statuses 2 and 12 show the arrive button, and every other status shows Done. Status 4,
        // for example, shows Done with the waiting-for-passenger text.
        val toPassenger = status == 2 || status == 12
        view.findViewById<Button>(R.id.btnDriverWait).visibility = if (toPassenger) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.btnOrderDone).visibility = if (toPassenger) View.GONE else View.VISIBLE
        // Any status not listed, including 2 and 12, reads as driving to the passenger.
        view.findViewById<TextView>(R.id.tvOrderStatus).setText(when (status) {
            4 -> R.string.waiting_for_passenger
            5, 10 -> R.string.in_ride
            else -> R.string.driving_to_passenger
        })
    }

    /** Asks for the driving route from the pickup to the destination ("lat,lng" each) and shows its distance. */
    private fun requestRoute() {
        // Parses "lat,lng" into a LatLng. "1.5, 2.5" parses, but null, "1.5", or any part that is
        // not a number gives null.
        fun String?.toLatLng() = this?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { LatLng(it[0], it[1]) }
        // If either coordinate pair is missing, no route is requested and the distance field keeps
        // its layout text.
        val from = arguments?.getString("coordinatesFrom").toLatLng() ?: return
        val to = arguments?.getString("coordinatesTo").toLatLng() ?: return
        // Reads the distance text of the first leg of the first route. A reply without routes
        // leaves the field unchanged, and view?. skips the update once the view is gone.
        requestQueue().add(StringRequest(Request.Method.GET, getURL(from, to), Response.Listener { response ->
            val leg = JSONObject(response).optJSONArray("routes")?.optJSONObject(0)?.optJSONArray("legs")?.optJSONObject(0)
            leg?.optJSONObject("distance")?.optString("text")?.let {
                view?.findViewById<TextView>(R.id.tvDistance)?.text = getString(R.string.route_distance, it)
            }
        }, DriverOrderDirectionsErrorListener))
    }

    /**
     * Clears the shared active order first, so observers of the shared model see no order left
     * over from this screen.
     */
    private fun backToOrders() {
        model.activeDriverOrder.value = null
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container_fragment, OrdersFragment.newInstance()).commit()
    }

    /**
     * The close icon only dismisses the dialog. Sending reports the order id and both addresses,
     * and the toast appears before Telegram replies.
     */
    private fun showSos() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_sos)
        dialog.findViewById<ImageView>(R.id.ivCloseSos).setOnClickListener(DriverOrderSosDismissListener(dialog))
        dialog.findViewById<Button>(R.id.btnSendSos).setOnClickListener {
            sendToTelegram("SOS", "заказ $orderId: ${arguments?.getString("from")} - ${arguments?.getString("to")}")
            Toast.makeText(activity, R.string.sos_sent, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        dialog.show()
    }

    /** Sends "Пользователь: <name>,<type>, <message>" to the support chat's Telegram bot. */
    private fun sendToTelegram(type: String, message: String) {
        val sb = StringBuilder()
        sb.append("Пользователь: " + localData.username + ",")
        sb.append("$type, ")
        sb.append(message)
        val token = "YOUR_BOT_TOKEN"
        val chatId = "YOUR_CHAT_ID"
        // The text is URL-encoded so that commas, spaces and Cyrillic pass through the query
        // string intact.
        val url = "https://api.telegram.org/bot$token/sendMessage?chat_id=$chatId&text=" + Uri.encode(sb.toString())
        requestQueue().add(DriverOrderTelegramRequest(token, chatId, sb, Request.Method.GET, url,
            DriverOrderTelegramResponseListener, DriverOrderTelegramErrorListener))
    }
}
