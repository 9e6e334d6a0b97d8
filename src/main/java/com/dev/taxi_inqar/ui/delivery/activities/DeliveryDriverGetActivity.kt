/*
 * Shows one offered delivery order to a driver and lets them accept it. onCreate copies the order
 * fields from the launching intent into fields, fills the views and subscribes to
 * DeliveryViewModel LiveData. The accept button calls driverGetDeliveryOrder, and the result
 * LiveData either opens DeliveryDriverInProcessActivity with the same extras or returns to
 * MainActivity's delivery tab. A websocket from SocketSingleton is started in onResume through
 * setupSocket and stopped in onPause; its listener turns server events into LiveData posts, and a
 * "taken" or "canceled" event for this order id opens a dialog that leads back to the main screen.
 * A network callback, registered in onCreate and unregistered in onDestroy, stops the socket when
 * the network is lost and restarts it when the network returns while the screen is resumed.
 */
package com.dev.taxi_inqar.ui.delivery.activities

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
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageDelivery
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import kotlinx.android.synthetic.main.activity_delivery_driver_get.*
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryDriverGetActivity : AppCompatActivity() {

    /**
     * Order fields are filled once in onCreate from intent extras and passed unchanged to
     * DeliveryDriverInProcessActivity. The Int ones read through getIntExtra become 0 when the
     * extra is absent.
     */
    private var comment: String? = null
    private var shopName: String? = null
    private var shopAddress: String? = null
    private var address: String? = null
    private var createdAt: String? = null
    private var deliveryId: Int? = null
    private var deliveryPrice: Int? = null
    private var orderPrice: Int? = null
    private var payType: Int? = null
    private var changeSum: Int? = null
    private var shopPhone: String? = null
    private var userPhone: String? = null
    private var shopIcon: String? = null
    private var readyTime: String? = null
    private var bankName: String? = null

    private val deliveryModel: DeliveryViewModel by viewModel()
    private val localData: LocalData by inject()

    /**
     * One listener instance is attached again on every setupSocket call. It publishes through
     * postValue, which may be called from any thread and delivers to observers on the main thread.
     */
    private val wsStatusListener = object : WsStatusListener() {

        override fun onMessage(text: String) {
            super.onMessage(text)
            // A message that is not JSON, or lacks "event", "data", "id" or "driver_id", throws
            // inside this block and is dropped without any post.
            try {
                val json = JSONObject(text)
                Log.d("obj", json.toString())
                val event = json.getString("event")
                if (event == "event_supply_driver_taken") {
                    val data = JSONObject(json.getString("data"))
                    val deliveryId = data.getString("id")
                    val driverId = data.getInt("driver_id")

                    // A "taken" event for this driver's own id is ignored, so only a take by
                    // another driver reaches the already-taken observer.
                    if (driverId != localData.userId)
                        deliveryModel.deliveryAlreadyTakenSocketEvent.postValue(deliveryId)
                }
                if (event == "event_supply_updated") {
                    deliveryModel.deliveryUpdatedSocketEvent.postValue("event_supply_updated")
                }
                if (event == "event_supply_canceled") {
                    val data = JSONObject(json.getString("data"))
                    val deliveryId = data.getString("id")

                    deliveryModel.deliveryCanceledSocketEvent.postValue(deliveryId)
                }

            } catch (e: Throwable) {
            }

        }

        // On reconnect an empty string is posted to deliverySocketEvent, giving its observers a
        // signal to resync.
        override fun onReconnect() {
            super.onReconnect()
            deliveryModel.deliverySocketEvent.postValue("")
        }
    }

    /**
     * Nulled in onPause and onDestroy. setupSocket fetches a fresh instance from SocketSingleton
     * whenever it is null.
     */
    private var wsManager: WsManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_delivery_driver_get)
        val context = this
        val progressDrawable = getProgressDrawable(context)
        // The manager is only obtained here. It is not connected until onResume calls setupSocket,
        // which first stops it and then starts it.
        wsManager = SocketSingleton.getInstance(context, localData.userId)


        setSupportActionBar(toolbarDriverGet)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)

        toolbarDriverGet.setTitle(getString(R.string.delivery))
        toolbarDriverGet.setNavigationIcon(R.drawable.ic_arrow_back)

        // Missing numeric extras fall back to 0, so a missing id leaves this screen tracking order
        // 0.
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

        // When "ready_time" is absent, the ready-time line is hidden instead of showing an empty
        // sentence.
        if (readyTime != null) {
            tvReadyTime.text = "Заказ будет готов в $readyTime"

        } else {
            tvReadyTime.visibility = View.GONE
        }
        tvShopName.text = shopName
        tvAddress.text = shopAddress
        tvClientAddress.text = address
        tvComment.text = comment
        tvDeliveryPrice.text = "$deliveryPrice ₸"
        tvDeliveryId.text = "# $deliveryId"
        // Takes the hour and minute out of a timestamp shaped like "YYYY-MM-DDTHH:MM:SS":
        // characters 11–12 give HH and 14–15 give MM. A null createdAt shows "null:null", and a
        // string shorter than 16 characters throws.
        tvTime.text = "${createdAt?.substring(11, 13)}:${createdAt?.substring(14, 16)}"
        tvOrderPrice.text = "$orderPrice ₸"

        // The socket sends the id as a string, so it is converted to Int before being compared
        // with this screen's id. A non-numeric id would throw inside the observer.
        deliveryModel.deliveryAlreadyTakenSocketEvent.observe(this, Observer { deliveryId ->
            if (this.deliveryId == deliveryId.toInt())
                rideNotAvailable("Данный заказ уже взят другим водителем.")
        })


        deliveryModel.deliveryCanceledSocketEvent.observe(this, Observer { deliveryId ->
            if (this.deliveryId == deliveryId.toInt())
                rideNotAvailable("Данный заказ отменен.")
        })


        // Internet availability
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            TODO("VERSION.SDK_INT < LOLLIPOP")
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The same callback object is kept in networkCallback so that onDestroy can unregister
        // exactly this instance.
        val callback = object : ConnectivityManager.NetworkCallback() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onAvailable(network: Network) {
                // When the network comes back, the online state is published and, while the screen
                // is in the foreground, the socket is reconnected. onLost stops the socket so it
                // does not retry while offline.
                deliveryModel.connectionOnline.postValue("true")
                runOnUiThread {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                        setupSocket()
                }
            }

            override fun onLost(network: Network) {
                runOnUiThread { wsManager?.stopConnect() }
                deliveryModel.connectionOnline.postValue("false")
            }
        }

        // From API 24 the callback follows the system default network. Below that it listens to
        // any network that has internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } else {
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(builder.build(), callback)
        }
        networkCallback = callback

        // The dial listener is attached only when a client phone was passed. Without one, tapping
        // the icon does nothing.
        if (userPhone != null) {
            ivPhone.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel: $userPhone")
                startActivity(intent)
            }
        }

        btnCallToShop.setOnClickListener {
            // A null or empty shop phone shows a toast instead of opening the dialer.
            if (shopPhone != null && !shopPhone.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel: $shopPhone")
                startActivity(intent)
            } else
                Toast.makeText(this, "Не найден номер магазина", Toast.LENGTH_SHORT).show()
        }


        // payType selects the payment text: 1 is unpaid, 2 is cash, 3 is a card transfer with the
        // bank name appended, and any other value, including the default 0, is shown as cash
        // without change. For example, payType 2 with changeSum 500 shows "change from" and "500
        // ₸", while changeSum 0 shows the no-change text.
        when (payType) {
            1 -> {
                tvPaymentMethod.text = getString(R.string.unpaid_payment)
                tvСhange.visibility = View.GONE
            }

            2 -> {
                tvPaymentMethod.text = getString(R.string.сash_payment)
                // The non-null assertion relies on getIntExtra, which never returns null, so a
                // missing value arrives as 0.
                if (changeSum!! > 0) {
                    tvСhange.text = getString(R.string.сhange_from_amount)
                    tvChangeSum.text = "$changeSum ₸"

                } else
                    tvСhange.text = getString(R.string.without_change_to_client)

            }

            3 -> {
                // A null bankName is concatenated as the literal text "null".
                tvPaymentMethod.text = getString(R.string.transfer_to_card) + " " + bankName
                tvСhange.visibility = View.GONE
            }

            else -> {
                tvPaymentMethod.text = getString(R.string.сash_payment)
                tvСhange.text = getString(R.string.without_change_to_client)
            }

        }

        if (shopIcon != null)
            shopIcon?.let { shop_image.loadImageDelivery(it, progressDrawable) }



        // The button is disabled and restyled while the request runs, which blocks repeat taps.
        // Only the error observer enables it again, because success leaves this screen.
        btnGetDelivery.setOnClickListener {
            deliveryModel.driverGetDeliveryOrder(deliveryId.toString())
            btnGetDelivery.setBackgroundResource(R.drawable.rounded_pressed)
            btnGetDelivery.isEnabled = false
            showProgress()
        }

        // Success forwards every order field under the same keys this screen read. The
        // task-clearing flags make the in-process screen the only one left in the task, so Back
        // cannot return here.
        deliveryModel.driverGetDeliveryOrderValue.observe(this, Observer {
            btnGetDelivery.setBackgroundResource(R.drawable.rounded_btn)
            hideProgress()
            val intent = Intent(this, DeliveryDriverInProcessActivity::class.java)
            intent.putExtra("id", deliveryId)
            intent.putExtra("deliveryPrice", deliveryPrice)
            intent.putExtra("orderPrice", orderPrice)
            intent.putExtra("payType", payType)
            intent.putExtra("changeSum", changeSum)

            intent.putExtra("comment", comment)
            intent.putExtra("shopAddress", shopAddress)
            intent.putExtra("address", address)
            intent.putExtra("shopName", shopName)
            intent.putExtra("shopIcon", shopIcon)
            intent.putExtra("createdAt", createdAt)
            intent.putExtra("userPhone", userPhone)
            intent.putExtra("ready_time", readyTime)
            intent.putExtra("shopPhone", shopPhone)
            intent.putExtra("bankName", bankName)

            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        // Any error is shown as a toast if one is present. The driver is then sent to
        // MainActivity's delivery tab with the task cleared, so this order screen is closed either
        // way.
        deliveryModel.driverGetDeliveryOrderError.observe(this, Observer {
            btnGetDelivery.setBackgroundResource(R.drawable.rounded_btn)
            btnGetDelivery.isEnabled = true
            hideProgress()
            if (it != null)
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("fragment_tag", "delivery")
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })


        // Balance and shift-ended errors each open a dialog that leads to OwnCabinetActivity.
        deliveryModel.driverNotBalanceError.observe(this, Observer {
            if (it != null)
                showShiftErrorBalance(it)
        })

        deliveryModel.driverShiftFinishedError.observe(this, Observer {
            if (it != null)
                showShiftFinished(it)
        })

    }


    /**
     * Used when the socket reports that this order was taken by someone else or canceled. Only the
     * OK button navigates back to MainActivity's delivery tab; because the dialog is cancelable,
     * dismissing it with Back keeps the driver on this screen.
     */
    fun rideNotAvailable(message: String) {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_passenger_already_cancel)

        val dialogButton = dialog.findViewById(R.id.btnDialogOk) as Button
        val dialogText = dialog.findViewById(R.id.tvTitle) as TextView
        dialogText.text = message
        dialogButton.setOnClickListener(View.OnClickListener {

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("fragment_tag", "delivery")
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

            dialog!!.dismiss()

        })

        dialog.show()

    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        setupSocket()
    }
    /**
     * The callback is unregistered once and then nulled, and the socket is stopped and released,
     * so nothing keeps referring to this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
            networkCallback = null
        }
        if(wsManager != null){
            wsManager!!.stopConnect()
            wsManager = null
        }
    }
    /**
     * The socket is stopped and the reference dropped, so the next onResume or onAvailable gets a
     * manager from SocketSingleton again.
     */
    override fun onPause() {
        super.onPause()
        if(wsManager != null) {
            wsManager?.stopConnect()
            wsManager = null

        }
    }

    /**
     * When a manager is already held, it is stopped before being restarted, so a repeat call from
     * onResume or onAvailable gives a fresh connection instead of a second one. The listener is
     * set on every call because the manager may be a newly fetched instance.
     */
    fun setupSocket() {
        if(wsManager != null){
            wsManager?.stopConnect()
        }else{
            wsManager = SocketSingleton.getInstance(this, localData.userId)
        }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * The toolbar arrow opens MainActivity on the delivery tab with the task cleared. The
     * superclass result is still returned.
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
     * super finishes this activity first, and then MainActivity is opened on the delivery tab with
     * the task cleared.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("fragment_tag", "delivery")
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }


    /**
     * Every way of closing this dialog opens OwnCabinetActivity with the "payment" extra. The
     * close icon, Back and touches outside all go through the dismiss listener, while the submit
     * button removes that listener before dismissing so the cabinet is not opened twice.
     */
    private fun showShiftErrorBalance(msg: String) {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.show_shift_error)

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val buttonsubmit = dialog.findViewById(R.id.goToOwnCabinet) as Button
        val tvDescription = dialog.findViewById(R.id.tvDescription) as TextView
        val close = dialog.findViewById(R.id.ivClose) as ImageView
        tvDescription.text = msg
        buttonsubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@DeliveryDriverGetActivity, OwnCabinetActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra("payment", "payment")
                startActivity(intent)

                dialog.setOnDismissListener(null)
                dialog!!.dismiss()
            }
        })

        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })

        dialog.show()
        // The dismiss listener is attached after show(), so it handles every later dismissal of
        // this dialog.
        dialog.setOnDismissListener {
            val intent = Intent(this@DeliveryDriverGetActivity, OwnCabinetActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("payment", "payment")
            startActivity(intent)

            dialog!!.dismiss()
        }
    }

    /**
     * Works like showShiftErrorBalance, except that OwnCabinetActivity is opened without the
     * "payment" extra.
     */
    private fun showShiftFinished(msg:String) {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.show_shift_error)

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val buttonsubmit = dialog.findViewById(R.id.goToOwnCabinet) as Button
        val tvDescription = dialog.findViewById(R.id.tvDescription) as TextView
        val close = dialog.findViewById(R.id.ivClose) as ImageView
        tvDescription.text = msg
        buttonsubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@DeliveryDriverGetActivity, OwnCabinetActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

                // The dismiss listener is cleared first, because otherwise this dismissal would
                // start OwnCabinetActivity a second time.
                dialog.setOnDismissListener(null)
                dialog!!.dismiss()
            }
        })

        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })

        dialog.show()
        dialog.setOnDismissListener {
            val intent = Intent(this@DeliveryDriverGetActivity, OwnCabinetActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

            dialog!!.dismiss()
        }
    }

}
