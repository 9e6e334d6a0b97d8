/*
 * Shows a courier's accepted delivery before pickup and lets them start it, cancel it or phone
 * someone about it. onCreate reads the order from intent extras into the fields and fills the
 * views. It then observes DeliveryViewModel LiveData: socket events and fetched active deliveries
 * refresh or close the screen, and start and cancel results move to the next screen. A WebSocket
 * from SocketSingleton feeds wsStatusListener, which posts parsed events to the view model; the
 * socket is opened in onResume, dropped in onPause, and restarted or stopped by a network callback
 * that onDestroy unregisters. A floating phone button toggles an animated call menu whose state
 * lives in clicked.
 */
package com.dev.taxi_inqar.ui.delivery.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryProductAdapter
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageDelivery
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import okhttp3.Response

import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryDriverInProcessActivity : AppCompatActivity() {

    /**
     * Nullable because onPause and onDestroy release it; setupSocket fetches a fresh instance from
     * SocketSingleton whenever it is null.
     */
    private var wsManager : WsManager? = null
    private val deliveryModel: DeliveryViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * The order fields below hold intent extras; Int fields come from getIntExtra with default 0,
     * so a missing extra becomes 0, while a missing String extra stays null.
     */
    private var deliveryId: Int? = 0
    private var deliveryPrice: Int? = 0
    private var address: String? = ""
    private var shopAddress: String? = ""
    private var comment: String? = ""
    private var shopName: String? = ""
    private var shopIcon: String? = ""
    private var orderPrice: Int? = 0
    private var createdAt: String? = ""
    /**
     * False while the call menu is closed; onAddButtonClicked flips it only after the helpers have
     * acted on the old value.
     */
    private var clicked: Boolean = false
    private var payType: Int? = null
    private var changeSum: Int? = null
    private var userPhone: String? = null
    private var readyTime: String? = null
    private var shopPhone: String? = null
    private var bankName: String? = null
    /**
     * Kept so that onDestroy can unregister exactly the callback registered in onCreate.
     */
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * lazy defers loading until the call menu is first toggled, when the activity has its
     * resources; the six animations pair up as open/close rotation, slide in/out for the icons and
     * slide in/out for the labels.
     */
    private val rotateOpen: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.rotate_open_anim) }

    private val rotateClose: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.rotate_close_anim) }

    private val fromBottom: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.from_bottom_anim) }

    private val toBottom: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.to_bottom_anim) }

    private val fromBottomBg: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.from_bottom_anim_bg) }

    private val toBottomBg: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.to_bottom_anim_bg) }

    /**
     * Shared by every setupSocket call, so each new WsManager instance reports to the same view
     * model LiveData.
     */
    private val wsStatusListener = object : WsStatusListener() {
        override fun onOpen(response: Response) {
            super.onOpen(response)
            // postValue lets these callbacks run off the main thread; the empty string only
            // signals that the socket is (re)connected.
            deliveryModel.deliverySocketEvent.postValue("")
        }

        override fun onMessage(text: String) {
            super.onMessage(text)
            try {
                // The expected shape is an object with an "event" name and a "data" field carrying
                // the delivery "id"; any other event name is logged and then dropped.
                val obj = JSONObject(text)
                Log.d("obj", obj.toString())
                val name = obj.getString("event")
                if (name == "event_supply_updated") {
                    // data is read with getString and parsed again as its own JSONObject; the id
                    // is posted as a string, and the observers in onCreate convert it to Int.
                    val dataJson = JSONObject(obj.getString("data"))
                    val respId = dataJson.getString("id")
                    deliveryModel.deliveryUpdatedSocketEvent.postValue(respId)
                }
                if (name == "event_supply_canceled") {
                    val dataJson = JSONObject(obj.getString("data"))
                    val respId = dataJson.getString("id")
                    deliveryModel.deliveryCanceledSocketEvent.postValue(respId)
                }
            } catch (e: Throwable) {
                // malformed socket messages are ignored
            }
        }

        override fun onReconnect() {
            super.onReconnect()
            deliveryModel.deliverySocketEvent.postValue("")
        }
    }


    /**
     * Shows a message dialog, for example when the order was canceled; pressing OK opens
     * MainActivity on its delivery tab with CLEAR_TOP and CLEAR_TASK. Because the dialog is
     * cancelable, dismissing it with back leaves the user on this screen.
     */
    fun rideNotAvailable(message: String) {
        val mDialog = Dialog(this)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(true)
        mDialog.setContentView(R.layout.dialog_passenger_already_cancel)
        val btnOk = mDialog.findViewById<Button>(R.id.btnDialogOk)
        mDialog.findViewById<TextView>(R.id.tvTitle).text = message

        btnOk.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("fragment_tag", "delivery")
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            mDialog.dismiss()
        }
        mDialog.show()

    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_driver_in_process)
        val progressDrawable = getProgressDrawable(this)
        // The instance is fetched here, but the connection itself is opened only later, by
        // setupSocket in onResume.
        wsManager = SocketSingleton.getInstance(this, localData.userId)

        // toolbar
        setSupportActionBar(findViewById(R.id.toolbarDriverInProcess))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        findViewById<Toolbar>(R.id.toolbarDriverInProcess).title = getString(R.string.delivery)
        findViewById<Toolbar>(R.id.toolbarDriverInProcess).setNavigationIcon(R.drawable.ic_arrow_back)

        deliveryId = intent?.getIntExtra("id", 0)
        deliveryPrice = intent?.getIntExtra("deliveryPrice", 0)
        address = intent?.getStringExtra("address")
        shopAddress = intent?.getStringExtra("shopAddress")
        comment = intent?.getStringExtra("comment")
        shopName = intent?.getStringExtra("shopName")
        shopIcon = intent?.getStringExtra("shopIcon")
        createdAt = intent?.getStringExtra("createdAt")
        orderPrice = intent?.getIntExtra("orderPrice", 0)
        payType = intent?.getIntExtra("payType", 0)
        changeSum = intent?.getIntExtra("changeSum", 0)
        userPhone = intent?.getStringExtra("userPhone")
        readyTime = intent?.getStringExtra("ready_time")
        shopPhone = intent?.getStringExtra("shopPhone")
        bankName = intent?.getStringExtra("bankName")

        // readyTime is optional; without it the ready-time line is removed from the layout (GONE)
        // rather than shown as an empty label.
        if (readyTime != null) {
            findViewById<TextView>(R.id.tvReadyTime).text = "Заказ будет готов в " + readyTime
        } else {
            findViewById<TextView>(R.id.tvReadyTime).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvShopName).text = shopName
        findViewById<TextView>(R.id.tvAddress).text = shopAddress
        findViewById<TextView>(R.id.tvClientAddress).text = address
        findViewById<TextView>(R.id.tvComment).text = comment
        // These values come from the intent and can be replaced later by server values in the
        // getActiveDeliveryValue observer.
        findViewById<TextView>(R.id.tvDeliveryPrice).text = "$deliveryPrice ₸"
        findViewById<TextView>(R.id.tvDeliveryId).text = "# $deliveryId"
        // Takes characters 11–12 and 14–15 of createdAt, which for a timestamp shaped
        // yyyy-MM-ddTHH:mm:ss are the hour and the minute; a value whose hour part is 09 and
        // minute part is 30 shows 09:30.
        findViewById<TextView>(R.id.tvTime).text = createdAt?.substring(11, 13) + ":" + createdAt?.substring(14, 16)
        findViewById<TextView>(R.id.tvOrderPrice).text = "$orderPrice ₸"
        findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
            Toast.makeText(this, "Не забывайте сверять состав заказа.", Toast.LENGTH_LONG)
                .show()
        }
        // A null shopPhone and an empty one both end in the same toast; only a non-empty number
        // opens the dialer, and ACTION_DIAL only prefills the number without placing the call.
        findViewById<Button>(R.id.btnCallToShop).setOnClickListener {
            if (shopPhone != null) {
                if (shopPhone!!.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel: $shopPhone")
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "Не найден номер магазина", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Не найден номер магазина", Toast.LENGTH_SHORT).show()
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }

        // Reconnects the socket when a network appears and stops it when the network is lost,
        // posting the state to connectionOnline in both cases.
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                deliveryModel.connectionOnline.postValue("true")
                runOnUiThread {
                    // Reconnects only while resumed: when the screen is paused, onResume calls
                    // setupSocket itself, so a network change in the background does not reopen
                    // the socket.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        setupSocket()
                    }
                }
            }

            override fun onLost(network: Network) {
                runOnUiThread {
                    wsManager?.stopConnect()
                }
                deliveryModel.connectionOnline.postValue("false")
            }
        }

        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API N the callback follows the system default network; older versions listen
        // instead for any network with internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(networkCallback)
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(request, networkCallback)
        }
        registeredNetworkCallback = networkCallback

        // Ids arrive as strings from the socket; for example, a cancel event with id "42" shows
        // the rideNotAvailable dialog only when deliveryId is 42.
        deliveryModel.deliveryCanceledSocketEvent.observe(
            this
        ) {
            if (deliveryId == it.toInt()) {
                rideNotAvailable("Данный заказ отменен.")
            }
        }

        // An update for this delivery refetches the active deliveries, and the result comes back
        // through the getActiveDeliveryValue observer below.
        deliveryModel.deliveryUpdatedSocketEvent.observe(
            this
        ) {
            if (deliveryId == it.toInt()) {
                deliveryModel.getActiveDelivery()
            }
        }

        // Called before that observer is registered; LiveData hands its latest value to a new
        // observer, so the result still reaches it.
        deliveryModel.getActiveDelivery()


        // The phone icon only toggles the call menu; the dial actions belong to the menu items
        // below.
        findViewById<ImageView>(R.id.ivPhone).setOnClickListener {
            onAddButtonClicked()
        }
        // The icon and its label both dial the client, and both do nothing when userPhone is null.
        findViewById<ImageView>(R.id.btnCallClient).setOnClickListener {
            if (userPhone != null) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel: $userPhone")
                startActivity(intent)
            }
        }
        // The support number comes from a string resource; the icon and the label below start the
        // same dial intent.
        findViewById<ImageView>(R.id.btnCallCentre).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel: ${getString(R.string.phone_support_delivery)}")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvCallCentre).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel: ${getString(R.string.phone_support_delivery)}")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvCallClient).setOnClickListener {
            if (userPhone != null) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel: $userPhone")
                startActivity(intent)
            }
        }

        when {
            payType == 1 ->
            {
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.unpaid_payment)
                findViewById<TextView>(R.id.tvСhange).visibility = View.GONE
            }
            payType == 2 -> // наличными
            {
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.сash_payment)
                // For cash, a positive changeSum shows the change label and the amount, so
                // changeSum 5000 shows "5000 ₸"; zero shows that no change is needed.
                if (changeSum!! > 0) {
                    findViewById<TextView>(R.id.tvСhange).text = getString(R.string.сhange_from_amount)
                    findViewById<TextView>(R.id.tvChangeSum).text = "$changeSum ₸"
                } else {
                    findViewById<TextView>(R.id.tvСhange).text = getString(R.string.without_change_to_client)
                }
            }
            payType == 3 ->
            {
                // The card-transfer text is followed by bankName from the extras, and the change
                // line is hidden.
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.transfer_to_card) + " $bankName"
                findViewById<TextView>(R.id.tvСhange).visibility = View.GONE
            }
            else -> // наличными
            {
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.сash_payment)
                findViewById<TextView>(R.id.tvСhange).text = getString(R.string.without_change_to_client)
            }
        }

        if (shopIcon != null) {
            findViewById<CircleImageView>(R.id.shop_image).loadImageDelivery(shopIcon!!, progressDrawable)
        }
        // One adapter is reused across updates; each matching delivery gives it a new product
        // list.
        val adapter = DeliveryProductAdapter()
        deliveryModel.getActiveDeliveryValue.observe(
            this
        ) {
            // Only the entry whose id equals deliveryId updates the screen; its server values for
            // order price, addresses and delivery price replace the intent values. If no entry
            // matches, nothing changes, and a null or empty list hides the whole product section.
            if (!it.isNullOrEmpty()) {
                for (item in it) {
                    if (item.id == deliveryId) {
                        adapter.setDataOrder(item.supplyProducts)
                        findViewById<RecyclerView>(R.id.rvListProducts).layoutManager =
                            LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rvListProducts).adapter = adapter
                        findViewById<TextView>(R.id.tvOrderPrice).text = "${item.price} ₸"
                        findViewById<TextView>(R.id.tvAddress).text = item.shop.address
                        findViewById<TextView>(R.id.tvClientAddress).text = item.address
                        findViewById<TextView>(R.id.tvDeliveryPrice).text = "${item.deliveryPrice} ₸"
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.clListProducts).visibility =
                    View.GONE
            }
        }
        // The button is greyed out and disabled right after the request, so further taps do
        // nothing until driverStartDeliveryError re-enables it; on success the screen is left
        // instead.
        findViewById<Button>(R.id.btnStartDelivery).setOnClickListener {
            deliveryModel.driverStartDelivery(deliveryId.toString())
            findViewById<Button>(R.id.btnStartDelivery)
                .setBackgroundResource(R.drawable.rounded_pressed)
            findViewById<Button>(R.id.btnStartDelivery).isEnabled = false
        }

        // Cancellation is confirmed in DeliveryCancelActivity, which receives only the delivery
        // id.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            val intent = Intent(this, DeliveryCancelActivity::class.java)
            intent.putExtra("id", deliveryId as Serializable?)
            startActivity(intent)
        }
        // Any value on driverCancelDeliveryValue counts as a completed cancel and returns to
        // MainActivity's delivery tab.
        deliveryModel.driverCancelDeliveryValue.observe(
            this
        ) {
            Toast.makeText(this, "Отмена доставки", Toast.LENGTH_SHORT).show()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("fragment_tag", "delivery")
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        deliveryModel.driverCancelDeliveryError.observe(
            this
        ) {
            Toast.makeText(this, "Заказ не найден", Toast.LENGTH_SHORT).show()
        }
        // Forwards the order extras to the done screen, but not readyTime or shopPhone; CLEAR_TASK
        // together with NEW_TASK starts that screen in a fresh task, so this screen is not left
        // behind it.
        deliveryModel.driverStartDeliveryValue.observe(
            this
        ) {
            val intent = Intent(this, DeliveryDriverDoneActivity::class.java)
            intent.putExtra("id", deliveryId as Serializable?)
            intent.putExtra("deliveryPrice", deliveryPrice as Serializable?)
            intent.putExtra("orderPrice", orderPrice as Serializable?)
            intent.putExtra("payType", payType as Serializable?)
            intent.putExtra("changeSum", changeSum as Serializable?)
            intent.putExtra("comment", comment)
            intent.putExtra("shopAddress", shopAddress)
            intent.putExtra("address", address)
            intent.putExtra("shopName", shopName)
            intent.putExtra("shopIcon", shopIcon)
            intent.putExtra("createdAt", createdAt)
            intent.putExtra("userPhone", userPhone)
            intent.putExtra("bankName", bankName)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        deliveryModel.driverStartDeliveryError.observe(
            this
        ) {
            // Only this exact error message also returns to MainActivity; every other error only
            // restores the start button so the driver can retry.
            if (it == "Заказ не найден") {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                findViewById<Button>(R.id.btnStartDelivery)
                    .setBackgroundResource(R.drawable.rounded_btn)
                findViewById<Button>(R.id.btnStartDelivery).isEnabled = true
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("fragment_tag", "delivery")
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } else {
                findViewById<Button>(R.id.btnStartDelivery)
                    .setBackgroundResource(R.drawable.rounded_btn)
                findViewById<Button>(R.id.btnStartDelivery).isEnabled = true
            }
        }

    }

    /**
     * All three helpers read clicked before it is toggled, so they act on the old state: false
     * opens the menu and true closes it. Moving the toggle to the front would invert every step.
     */
    private fun onAddButtonClicked() {
        setVisibility()
        setAnimation()
        setClickable(clicked)
        clicked = !clicked
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the menu items in the layout, so nearby views
     * do not shift when the menu toggles.
     */
    private fun setVisibility() {
        if (!clicked) {
            findViewById<ImageView>(R.id.btnCallClient).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btnCallCentre).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCallClient).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCallCentre).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.btnCallClient).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.btnCallCentre).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCallClient).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCallCentre).visibility = View.INVISIBLE
        }
    }

    /**
     * Opening rotates the phone icon, swaps it to the close image and slides the icons and labels
     * in; closing reverses this with the matching animations and restores the call image.
     */
    private fun setAnimation() {
        if (!clicked) {
            findViewById<ImageView>(R.id.ivPhone).startAnimation(rotateOpen)
            findViewById<ImageView>(R.id.ivPhone).setImageResource(R.drawable.close_ic_plus)
            findViewById<ImageView>(R.id.btnCallClient).startAnimation(fromBottom)
            findViewById<ImageView>(R.id.btnCallCentre).startAnimation(fromBottom)
            findViewById<TextView>(R.id.tvCallClient).startAnimation(fromBottomBg)
            findViewById<TextView>(R.id.tvCallCentre).startAnimation(fromBottomBg)
        } else {
            findViewById<ImageView>(R.id.ivPhone).startAnimation(rotateClose)
            findViewById<ImageView>(R.id.ivPhone).setImageResource(R.drawable.ic_call_ic)
            findViewById<ImageView>(R.id.btnCallClient).startAnimation(toBottom)
            findViewById<ImageView>(R.id.btnCallCentre).startAnimation(toBottom)
            findViewById<TextView>(R.id.tvCallClient).startAnimation(toBottomBg)
            findViewById<TextView>(R.id.tvCallCentre).startAnimation(toBottomBg)
        }
    }

    /**
     * The parameter shadows the field and receives its value from onAddButtonClicked; false makes
     * both call icons clickable and true disables them.
     */
    private fun setClickable(clicked: Boolean) {
        if (!clicked) {
            findViewById<ImageView>(R.id.btnCallClient).isClickable = true
            findViewById<ImageView>(R.id.btnCallCentre).isClickable = true
        } else {
            findViewById<ImageView>(R.id.btnCallClient).isClickable = false
            findViewById<ImageView>(R.id.btnCallCentre).isClickable = false
        }
    }

    /**
     * Opens the socket each time the screen comes to the foreground, pairing with onPause, which
     * drops it.
     */
    override fun onResume() {
        super.onResume()
        setupSocket()
    }

    /**
     * Unregistering stops the system from calling back into a destroyed activity; the socket is
     * stopped here as well, for the case where onPause has not already released it.
     */
    override fun onDestroy() {
        super.onDestroy()
        registeredNetworkCallback?.let {
            (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
        wsManager?.stopConnect()
        wsManager = null
    }

    /**
     * Setting wsManager to null makes the next setupSocket fetch a fresh instance.
     */
    override fun onPause() {
        super.onPause()
        wsManager?.stopConnect()
        wsManager = null
    }


    /**
     * When wsManager is null, the safe call yields null, so the elvis branch fetches an instance
     * from SocketSingleton; otherwise the existing one is stopped first. In both cases the shared
     * listener is attached before startConnect.
     */
    fun setupSocket() {
        wsManager?.stopConnect()
            ?: run {
                wsManager = SocketSingleton.getInstance(this, localData.userId)
            }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }


    /**
     * The toolbar back arrow opens MainActivity's delivery tab; the result of super is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("fragment_tag", "delivery")
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super finishes this activity first, and then MainActivity is opened on its delivery tab.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("fragment_tag", "delivery")
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

}
