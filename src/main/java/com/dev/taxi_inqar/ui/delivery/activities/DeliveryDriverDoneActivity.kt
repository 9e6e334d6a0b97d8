/*
 * Shows one delivery order to the driver and lets them mark it delivered. Order details arrive as
 * intent extras and fill the screen at once; the view model's active-delivery list then replaces
 * the products, prices and addresses for the matching id. A WebSocket obtained from
 * SocketSingleton turns server events into LiveData posts on the view model. The socket follows
 * the lifecycle and the network: it is restarted in onResume and when a network appears while
 * resumed, and stopped in onPause, when the network is lost, and in onDestroy. Finishing,
 * cancelling, failing or going back all reopen MainActivity with the "delivery" fragment tag.
 */
package com.dev.taxi_inqar.ui.delivery.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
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

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.get_active_delivery.Data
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

import okhttp3.Response

import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The order fields below are read once from the launching intent in onCreate and are never written
 * again, except the socket and callback fields.
 */
class DeliveryDriverDoneActivity : AppCompatActivity() {

    private val deliveryModel: DeliveryViewModel by viewModel()

    private val localData: LocalData by inject()

    /**
     * Set in onCreate, set to null in onPause and onDestroy, and fetched again by setupSocket when
     * null, so a resume after a pause always asks SocketSingleton for an instance.
     */
    private var wsManager: WsManager? = null
    /**
     * Order id from the extras, 0 when absent. It is used to pick the matching entry from the
     * active-delivery list and is sent as a string when the driver finishes.
     */
    private var id: Int? = null
    private var deliveryPrice: Int? = null
    private var address: String? = null
    private var shopAddress: String? = null
    private var comment: String? = null
    private var shopName: String? = null
    private var shopIcon: String? = null
    private var createdAt: String? = null
    private var orderPrice: Int? = null
    private var payType: Int? = null
    private var changeSum: Int? = null
    private var userPhone: String? = null
    private var bankName: String? = null
    /**
     * State of the call menu: false while it is closed. onAddButtonClicked reads it before
     * flipping it.
     */
    private var clicked = false
    /**
     * Kept so that onDestroy can unregister the same callback object that onCreate registered; it
     * stays null if registration never ran.
     */
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null


    /**
     * These animations are lazy, so they load only on the first tap of the call menu, once the
     * activity can serve as the Context.
     */
    private val rotateOpen: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.rotate_open_anim
        )
    }

    private val rotateClose: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.rotate_close_anim
        )
    }

    private val fromBottom: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.from_bottom_anim
        )
    }

    private val toBottom: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.to_bottom_anim
        )
    }

    private val fromBottomBg: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.from_bottom_anim_bg
        )
    }

    private val toBottomBg: Animation by lazy {
        AnimationUtils.loadAnimation(
            this,
            R.anim.to_bottom_anim_bg
        )
    }


    /**
     * Shared by every socket that setupSocket starts. It only posts to view-model LiveData, so the
     * UI reacts through observers and not inside these callbacks.
     */
    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {
        override fun onOpen(response: Response) {
            super.onOpen(response)
            // postValue is used because the socket library may call back off the main thread. The
            // empty string only signals that a connection is up.
            deliveryModel.deliverySocketEvent.postValue("")
        }

        // Expects a JSON object with an "event" name and a "data" field that is itself a JSON
        // string carrying "id". The id is forwarded as a string, not parsed to a number.
        override fun onMessage(text: String) {
            super.onMessage(text)

            // Text that is not JSON, lacks the expected keys, or has an unknown event ends in the
            // empty catch or the when, so the message is dropped without any effect.
            try {
                val json = JSONObject(text)
                Log.d("obj", json.toString())
                when (json.getString("event")) {
                    "event_supply_updated" -> {
                        val id = JSONObject(json.getString("data")).getString("id")
                        deliveryModel.deliveryUpdatedSocketEvent.postValue(id)
                    }
                    "event_supply_canceled" -> {
                        val id = JSONObject(json.getString("data")).getString("id")
                        deliveryModel.deliveryCanceledSocketEvent.postValue(id)
                    }

                }
            } catch (e: Throwable) {

            }
        }

        // A reconnect posts the same signal as onOpen, so observers cannot tell a first connection
        // from a reconnection.
        override fun onReconnect() {
            super.onReconnect()
            deliveryModel.deliverySocketEvent.postValue("")
        }


    }

    /**
     * Builds the screen in order: toolbar, extras, static texts, an active-delivery request, the
     * network callback, click handlers, the payment block, then LiveData observers.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_driver_done)
        val circularProgressDrawable = getProgressDrawable(this)
        // The first socket instance; the onResume that follows calls setupSocket, which stops this
        // instance and then starts it with the listener.
        wsManager = SocketSingleton.getInstance(this, localData.userId)

        setSupportActionBar(findViewById(R.id.toolbarDriverDone))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        // Title display was turned off on the action bar, so the text is set on the Toolbar view
        // directly.
        findViewById<Toolbar>(R.id.toolbarDriverDone).setTitle(getString(R.string.delivery))
        findViewById<Toolbar>(R.id.toolbarDriverDone).setNavigationIcon(R.drawable.ic_arrow_back)

        // getIntExtra returns 0 for missing numeric extras and getStringExtra returns null, so
        // absent fields show as 0 or empty text.
        id = intent?.getIntExtra("id", 0)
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
        bankName = intent?.getStringExtra("bankName")

        findViewById<TextView>(R.id.tvShopName).setText(shopName)
        findViewById<TextView>(R.id.tvAddress).setText(shopAddress)
        findViewById<TextView>(R.id.tvClientAddress).setText(address)
        findViewById<TextView>(R.id.tvComment).setText(comment)
        // These values come from the extras and are shown at once; the active-delivery observer
        // overwrites the prices and addresses when matching server data arrives.
        findViewById<TextView>(R.id.tvDeliveryPrice).setText("${deliveryPrice} ₸")
        findViewById<TextView>(R.id.tvDeliveryId).setText("# $id")
        // Takes the characters at indices 11–12 and 14–15 of createdAt and joins them with a
        // colon: if those positions hold "09" and "45", the label reads "09:45".
        findViewById<TextView>(R.id.tvTime).setText("${createdAt?.substring(11, 13)}:${
            createdAt?.substring(
                14,
                16
            )
        }")
        findViewById<TextView>(R.id.tvOrderPrice).setText("$orderPrice ₸")
        // Fills getActiveDeliveryValue, which the observer registered further down consumes;
        // LiveData delivers a value posted earlier once the observer is attached.
        deliveryModel.getActiveDelivery()

        // The network callback drives the socket next to the lifecycle, so it is restarted when
        // connectivity comes back.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                // onAvailable runs on a ConnectivityManager thread, so setupSocket is moved to the
                // UI thread. The RESUMED check keeps a socket from starting while the activity is
                // paused, which would undo onPause.
                override fun onAvailable(network: Network) {
                    deliveryModel.connectionOnline.postValue("true")
                    runOnUiThread {
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            setupSocket()
                        }
                    }
                }

                // Only stops the current connection; the field keeps its instance, so the next
                // setupSocket restarts that same object.
                override fun onLost(network: Network) {
                    runOnUiThread { wsManager?.stopConnect() }
                    deliveryModel.connectionOnline.postValue("false")
                }
            }

            val cm: ConnectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 24+ follows the system default network. Older levels listen to any network that
            // has the internet capability, so onAvailable and onLost can fire once per such
            // network.
            if (Build.VERSION.SDK_INT >= 24) {
                cm.registerDefaultNetworkCallback(networkCallback)
            } else {
                val request: NetworkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                cm.registerNetworkCallback(request, networkCallback)
            }
            // Stored so onDestroy can unregister it; an unregistered callback would keep calling
            // into this activity after it is destroyed.
            registeredNetworkCallback = networkCallback
        } else TODO("VERSION.SDK_INT < LOLLIPOP")


        findViewById<ImageView>(R.id.ivInfo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Toast.makeText(
                    this@DeliveryDriverDoneActivity,
                    "Не забывайте сверять состав заказа.",
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        // The phone icon opens or closes the two call actions; see onAddButtonClicked.
        findViewById<ImageView>(R.id.ivPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onAddButtonClicked()
            }
        })

        // Does nothing when the userPhone extra was absent; otherwise opens the dialer with the
        // number filled in, without placing the call.
        findViewById<ImageView>(R.id.btnCallClient)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (userPhone != null) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel: ${userPhone}")
                        startActivity(intent)
                    }

                }
            })

        // Icon and label both open the dialer with the support number from resources, so either
        // tap does the same thing.
        findViewById<ImageView>(R.id.btnCallCentre)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel: ${getString(R.string.phone_support_delivery)}")
                    startActivity(intent)
                }
            })
        findViewById<TextView>(R.id.tvCallCentre)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel: ${getString(R.string.phone_support_delivery)}")
                    startActivity(intent)
                }
            })
        findViewById<TextView>(R.id.tvCallClient)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (userPhone != null) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel: ${userPhone}")
                        startActivity(intent)
                    }

                }
            })
        // payType is 0 when the extra is missing, which falls to the else branch and shows cash
        // without change.
        when (payType) {

            1 -> {
                findViewById<TextView>(R.id.tvPaymentMethod).text =
                    getString(R.string.unpaid_payment)
                findViewById<TextView>(R.id.tvСhange).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.сash_payment)
                // For cash, a positive changeSum shows the "change from" label with the amount,
                // e.g. 5000 gives "5000 ₸"; 0 shows the no-change text instead.
                if (changeSum!! > 0) {
                    findViewById<TextView>(R.id.tvСhange).text =
                        getString(R.string.сhange_from_amount)
                    findViewById<TextView>(R.id.tvChangeSum).text = "$changeSum ₸"
                } else {
                    findViewById<TextView>(R.id.tvСhange).text =
                        getString(R.string.without_change_to_client)
                }

            }
            // Card transfer appends the bankName extra after a space, and the change row is hidden
            // as for unpaid orders.
            3 -> {
                findViewById<TextView>(R.id.tvPaymentMethod).text =
                    getString(R.string.transfer_to_card) + " $bankName"
                findViewById<TextView>(R.id.tvСhange).visibility = View.GONE
            }
            else -> {
                // Any other code, including the default 0, is shown as cash without change; the
                // change row stays visible with that text.
                findViewById<TextView>(R.id.tvPaymentMethod).text = getString(R.string.сash_payment)
                findViewById<TextView>(R.id.tvСhange).text =
                    getString(R.string.without_change_to_client)
            }
        }
        // No image load is started when the shopIcon extra is missing.
        shopIcon?.let {
            findViewById<CircleImageView>(R.id.shop_image).loadImageDelivery(
                it,
                circularProgressDrawable
            )
        }
        val adapter = DeliveryProductAdapter()
        // Each new list from the view model is scanned for the entry whose id equals this screen's
        // id. If none matches, the screen keeps what the extras showed.
        deliveryModel.getActiveDeliveryValue.observe(this, object : Observer<List<Data>> {
            @SuppressLint("SetTextI18n")
            override fun onChanged(t: List<Data>?) {
                // A null or empty list hides the whole product section, even though the extras
                // already filled the prices.
                if (!t.isNullOrEmpty()) {
                    for (i in t) {
                        // On a match the product list is bound and the prices and addresses are
                        // replaced with the server values, which take priority over the extras.
                        if (i.id == id) {
                            adapter.setDataOrder(i.supplyProducts)
                            findViewById<RecyclerView>(R.id.rvListProducts).layoutManager =
                                LinearLayoutManager(this@DeliveryDriverDoneActivity)
                            findViewById<RecyclerView>(R.id.rvListProducts).adapter = adapter
                            findViewById<TextView>(R.id.tvOrderPrice).setText("${i.price} ₸")
                            findViewById<TextView>(R.id.tvDeliveryPrice).setText("${i.deliveryPrice} ₸")
                            findViewById<TextView>(R.id.tvAddress).setText(i.shop.address)
                            findViewById<TextView>(R.id.tvClientAddress).setText(i.address)

                        }
                    }
                } else findViewById<ConstraintLayout>(R.id.clListProducts).visibility = View.GONE

            }

        })
        // Sends the finish request with the id as a string, e.g. 123 becomes "123", then disables
        // the button so repeated taps cannot send it again while the request is pending.
        findViewById<Button>(R.id.btnDoneDelivery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                deliveryModel.driverDoneDelivery(id.toString())
                findViewById<Button>(R.id.btnDoneDelivery).setBackgroundResource(R.drawable.rounded_pressed)
                findViewById<Button>(R.id.btnDoneDelivery).isEnabled = false
            }
        })

        // Each cancel result shows a toast and reopens MainActivity on the delivery tab, clearing
        // the task so this screen does not stay under it.
        deliveryModel.driverCancelDeliveryValue.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                Toast.makeText(
                    this@DeliveryDriverDoneActivity,
                    "Отмена доставки",
                    Toast.LENGTH_SHORT
                ).show()
                val intent =
                    Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java).putExtra(
                        "fragment_tag",
                        "delivery"
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

        })
        // A cancel failure only shows a toast; the activity stays open.
        deliveryModel.driverCancelDeliveryError.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                Toast.makeText(
                    this@DeliveryDriverDoneActivity,
                    "Заказ не найден",
                    Toast.LENGTH_SHORT
                ).show()
            }

        })

        // Success shows a toast, then opens MainActivity in a new, cleared task on the delivery
        // tab.
        deliveryModel.driverDoneDeliveryValue.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                Toast.makeText(
                    this@DeliveryDriverDoneActivity,
                    "Успешная доставка",
                    Toast.LENGTH_SHORT
                ).show()
                val intent =
                    Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("fragment_tag", "delivery")
                startActivity(intent)
            }
        })

        // Restores the finish button's background and enabled state before going to MainActivity,
        // undoing the lock applied in the click handler.
        deliveryModel.driverDoneDeliveryError.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                findViewById<Button>(R.id.btnDoneDelivery).setBackgroundResource(R.drawable.rounded_btn)
                findViewById<Button>(R.id.btnDoneDelivery).isEnabled = true

                Toast.makeText(
                    this@DeliveryDriverDoneActivity,
                    "Заказ не найден",
                    Toast.LENGTH_SHORT
                ).show()
                val intent =
                    Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java).putExtra(
                        "fragment_tag",
                        "delivery"
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })
    }


    /**
     * Shows a cancelable dialog with the given message in its title. Only the OK button navigates;
     * dismissing it any other way leaves the driver on this screen.
     */
    @SuppressLint("ResourceAsColor")
    fun rideNotAvailable(message: String) {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_passenger_already_cancel)
        val yesBtn = dialog.findViewById(R.id.btnDialogOk) as Button

        dialog.findViewById<TextView>(R.id.tvTitle).setText(message)

        yesBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent =
                    Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java).putExtra(
                        "fragment_tag",
                        "delivery"
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * All three helpers read the old value of clicked, so the flip must come last; moving it
     * earlier would reverse the visibility, animation and clickability.
     */
    private fun onAddButtonClicked() {
        setVisibility()
        setAnimation()
        setClickable(clicked)
        clicked = !clicked
    }

    /**
     * INVISIBLE keeps the call actions in the layout, so the layout does not shift between the two
     * states.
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
     * Opening swaps the phone icon for the close icon and slides the actions up; closing does the
     * reverse with the call icon.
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
     * Receives the state before the toggle: false, a closed menu being opened, makes the call
     * icons clickable; true disables them. The text labels have listeners that do not depend on
     * this flag.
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
     * Runs after onCreate and after each return from pause, so the socket is live only while the
     * activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        setupSocket()
    }

    /**
     * Unregisters the network callback and drops the socket, so neither can reach this activity
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        registeredNetworkCallback?.let {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
        if (wsManager != null) {
            wsManager?.stopConnect()
            wsManager = null
        }
    }

    /**
     * Nulling the field makes the next setupSocket call SocketSingleton.getInstance again.
     */
    override fun onPause() {
        super.onPause()
        if (wsManager != null) {
            wsManager?.stopConnect()
            wsManager = null
        }
    }

    /**
     * An existing instance is stopped before it is restarted, so a connection is never started
     * twice; a null field is filled from SocketSingleton. The listener is set before startConnect
     * so that onOpen reaches it.
     */
    fun setupSocket() {
        if (wsManager != null) {
            wsManager?.stopConnect()
        } else {
            wsManager = SocketSingleton.getInstance(this, localData.userId)
        }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * The toolbar's up arrow leads to the MainActivity delivery tab instead of the previous
     * screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item!!.getItemId()) {
            android.R.id.home -> {
                val intent =
                    Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java).putExtra(
                        "fragment_tag",
                        "delivery"
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
        // Returns the superclass result even after handling home, so the framework's default
        // handling still runs.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Calls the default back handling first, then starts MainActivity on the delivery tab with a
     * cleared task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@DeliveryDriverDoneActivity, MainActivity::class.java).putExtra(
            "fragment_tag",
            "delivery"
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
