/*
 * Shows the passenger home screen with a time-of-day greeting, image tiles that open other
 * screens, and background work started from onCreate. On creation it sends the Firebase token
 * through the auth model. It also reads the Play install referrer on a worker thread and passes
 * the referrer URL to the referral model on the UI thread. It then asks the orders model for an
 * active passenger order, and when that LiveData reports type 1 with one of the listed statuses,
 * it opens MainActivity. Drivers are sent there right away. The camera permission and activity
 * result callbacks share one request code, and both end by opening the QR screen.
 */
package com.dev.taxi_inqar.ui.mainscreen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.moneyhelp.MoneyHelpActivity
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.qr.QrCodeActivity
import com.dev.taxi_inqar.ui.referral.RefferalViewModel
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.dev.taxi_inqar.ui.to_gis.MapGisActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.google.firebase.iid.FirebaseInstanceId
import java.util.Calendar
import kotlin.concurrent.thread
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainScreenActivity : AppCompatActivity() {
    /**
     * Request code shared by onRequestPermissionsResult and onActivityResult; either one opens the
     * QR screen when it comes back successfully.
     */
    private val CAPTURE_IMAGE_REQUEST: Int = 1
    /**
     * Koin creates the three view models lazily and ties them to this activity, while localData is
     * the injected store for the user, token and referral fields.
     */
    private val modelOrder: OrdersViewModel by viewModel()
    private val model: AuthViewModel by viewModel()
    private val modelReferral: RefferalViewModel by viewModel()
    val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView below, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 30 and later the content is drawn edge to edge behind the system bars; older
        // versions get the fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) window.setDecorFitsSystemWindows(
                false
        )
        else window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main_screen)

        try {
            // The token arrives asynchronously. It is sent through the auth model together with
            // the stored user id, and it is also cached in localData.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
                model.saveToken(localData.userId, it.token)
                localData.firebaseToken = it.token
            }
        } catch (e: Exception) {
        }
        // The referrer lookup runs alongside the rest of onCreate, and its result reaches
        // onReferrerSuccess.
        getReferral(::onReferrerSuccess)


        setGreetingsTime()
        modelOrder.getActivePassengerOrder("driverLocation")
        // The observer follows this activity's lifecycle. Only orders whose type converts to 1 are
        // checked. A null order or type, any other type, or a status outside 1, 2, 4, 5, 9, 10 and
        // 12 leaves the screen unchanged. Every matching emission starts MainActivity again.
        modelOrder.activePassengerOrder.observe(this) {
            it?.let {
                if (it.type?.toInt() == 1) {
                    when (it.status) {
                        1 -> goToMain()
                        2 -> goToMain()
                        9 -> goToMain()
                        5 -> goToMain()
                        4 -> goToMain()
                        12 -> goToMain()
                        10 -> goToMain()
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.imageView17).setOnClickListener {
            val intent = Intent(
                    this,
                    QrCodeActivity::class.java
            )
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivDelivery).setOnClickListener {
            val intent = Intent(this, ShopActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.ivTaxi).setOnClickListener {
            val intent = Intent(
                    this,
                    MainActivity::class.java
            )
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivQr).setOnClickListener {
            val intent = Intent(this, MapGisActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivOnlineLoan).setOnClickListener {
            val intent = Intent(this, MoneyHelpActivity::class.java)
            startActivity(intent)
        }

        // This check runs after all listeners are set. The activity is not finished, so it stays
        // below MainActivity in the back stack.
        if (localData.role == "driver") {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }


    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // An empty result array counts as denied. Camera permission is checked again after the
            // grant result, so if the first result is granted but that check fails, neither toast
            // appears.
            CAPTURE_IMAGE_REQUEST -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    goToQr()
                    Utils.toastShort(this, "Разрешение получено")
                }
            } else Utils.toastShort(this, "Разрешение не получено")
        }
    }

    /**
     * The greeting comes from the current hour, 0 to 23, on the device clock. The ranges share
     * their end hours and all four checks run, so the later one wins: hours 0 to 5 give night, 6
     * gives morning, 12 gives day and 18 gives evening.
     */
    private fun setGreetingsTime() {
        val c: Calendar = Calendar.getInstance()
        val timeOfDay: Int = c.get(Calendar.HOUR_OF_DAY)
        if (timeOfDay in 0..6) {
            val textView = findViewById<TextView>(R.id.tvGreeting)
            textView.text = getString(R.string.good_night) + ", " + localData.username + "!"
        }
        if (timeOfDay in 6..12) {
            val textView = findViewById<TextView>(R.id.tvGreeting)
            textView.text = getString(R.string.good_morning) + ", " + localData.username + "!"
        }
        if (timeOfDay in 12..18) {
            val textView = findViewById<TextView>(R.id.tvGreeting)
            textView.text = getString(R.string.good_day) + ", " + localData.username + "!"
        }
        if (timeOfDay in 18..23) {
            val textView = findViewById<TextView>(R.id.tvGreeting)
            textView.text = getString(R.string.good_evening) + ", " + localData.username + "!"
        }
    }

    /**
     * The QR screen opens before super is called, and only for request code 1 with RESULT_OK; any
     * other result just goes on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK) goToQr()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The referrer callback may run off the main thread, so the save is posted to the UI thread.
     */
    private fun onReferrerSuccess(data: String) {
        runOnUiThread {
            modelReferral.saveReferralCode(data)
        }
    }

    // Reads the install referrer on a background thread and passes it to cb
    private fun getReferral(cb: (String) -> Unit) {
        // The client is built and connected on a new thread, and results come back only through
        // the listener below.
        thread {
            var referrerClient: InstallReferrerClient

            referrerClient = InstallReferrerClient.newBuilder(this@MainScreenActivity).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        // The URL goes to cb first, and then the click time, install start time
                        // and instant flag are stored as strings. A RemoteException thrown while
                        // reading the details skips the callback and every stored value.
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                val response = referrerClient.installReferrer
                                val referrerUrl = response.installReferrer
                                cb(referrerUrl)
                                localData.referralResponseCode = "Connection established."
                                val referrerClickTime = response.referrerClickTimestampSeconds
                                val appInstallTime = response.installBeginTimestampSeconds
                                val instantExperienceLaunched = response.googlePlayInstantParam
                                val referrerName = response.installReferrer
                                localData.referralClickTime = referrerClickTime.toString()
                                localData.referralAppInstallTime = appInstallTime.toString()
                                localData.referralExperienceLaunched = instantExperienceLaunched.toString()
                                localData.referralUrl = referrerName
                                // The connection is closed only on this success path.
                                referrerClient.endConnection()
                            } catch (e: RemoteException) {
                                e.printStackTrace()
                            }
                        }
                        // On every failure code cb still runs with an empty string, so the
                        // referral model is called on each outcome except a RemoteException.
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            cb("")
                            localData.referralResponseCode = "Referrer Feature not Supported !!!!!"
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            cb("")
                            localData.referralResponseCode =
                                    "Referrer Service not Available !!!!!."
                        }
                        else -> {
                            localData.referralResponseCode = "Something went wrong !"
                            cb("")
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    // Reconnect when the referrer service drops the connection
                    try {
                        referrerClient.startConnection(this)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }

            })
        }
    }

    /**
     * Shared by every matching order status in onCreate.
     */
    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun goToQr() = startActivity(Intent(this, QrCodeActivity::class.java))

    companion object {
        val TAG: String = MainScreenActivity::class.java.simpleName
    }

}
