/*
 * Lets the user enter a 6-digit SMS code, sign in with it and the stored phone, save the returned
 * profile to local storage and then open the intro screen. The code can be typed, or filled in
 * through the SMS User Consent flow. In that flow a broadcast receiver gets the consent intent and
 * starts it with request 777, and onActivityResult pulls the digits out of the message. A
 * successful sign-in triggers saveUserToken, and only that call's success observer navigates away.
 * A background countdown hides the resend link for about 16 seconds; the link then calls
 * forgotPass again.
 */
package com.dev.taxi_inqar.ui.new_design.auth.forgot_pass

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.android.volley.VolleyLog
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.sms.SmsBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.mukesh.OtpView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPassVerificationActivity : AppCompatActivity() {

    private val model: AuthViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * Held so onDestroy can unregister it; stays null if registration threw before assignment.
     */
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code)

        // Each SMS setup step has its own try, so a failure in one does not skip the other;
        // exceptions are only printed.
        try {
            registerToSmsBroadcastReceiver()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            startSmsUserConsent()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // count and flag are locals captured by both the worker thread and the UI runnables; count
        // is only read and decremented inside runOnUiThread.
        var count = 15

        var flag = false
        // Counts down once per second until the SMS can be requested again
        Thread(Runnable {
            flag = true
            // Each pass sleeps one second and then posts one UI update; the loop ends once a
            // posted update has cleared flag.
            while (flag) {
                Thread.sleep(1000)
                runOnUiThread(java.lang.Runnable {
                    // Trace: the label shows 15, 14, … 1 on successive ticks; on the tick where
                    // count is 0, the resend link appears, the countdown label is hidden and count
                    // becomes -1.
                    if (count == 0) {
                        findViewById<TextView>(R.id.tvRepeatSms).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCheckAfterTime).visibility = View.GONE
                        flag = false
                    }
                    findViewById<TextView>(R.id.tvCheckAfterTime).text = "Повторить СМС через $count секунд"
                    count -= 1
                })
            }
        }).start()

        findViewById<TextView>(R.id.tvInfoPhone).text = "Мы отправили его на номер ${localData.phone}"


        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            back()
        }
        findViewById<ImageView>(R.id.ivBackToRegistration).setOnClickListener {
            back()
        }

        findViewById<OtpView>(R.id.edSmsCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any input switches the OTP cells to the filled drawable and the button to the
                // inactive look; only an empty field disables the button.
                if(s.isNotEmpty()) {
                    findViewById<OtpView>(R.id.edSmsCode).setItemBackground(
                        ContextCompat.getDrawable(this@ForgotPassVerificationActivity, R.drawable.num_fill)
                    )
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_not_active_btn)
                }
                if(s.isEmpty()) {
                    findViewById<OtpView>(R.id.edSmsCode).setItemBackground(
                        ContextCompat.getDrawable(this@ForgotPassVerificationActivity, R.drawable.num)
                    )
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_not_active_btn)
                    findViewById<Button>(R.id.btnVerifyCode).isEnabled = false
                }
                // Exactly six characters enables the button and switches it to the active
                // drawable.
                if(s.length == 6) {
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_btn_pass)
                    findViewById<Button>(R.id.btnVerifyCode).isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        })

        findViewById<Button>(R.id.btnVerifyCode).setOnClickListener {
            // Blank or whitespace-only input does nothing; otherwise the trimmed code is cached in
            // localData before signIn is called.
            if (findViewById<OtpView>(R.id.edSmsCode).text?.trim().toString().isNotEmpty()) {
                val phone = localData.phone
                val sms_code = findViewById<OtpView>(R.id.edSmsCode).text?.trim().toString()
                localData.cacheSms = sms_code

                model.signIn(phone, sms_code)
            }
        }

        findViewById<TextView>(R.id.tvTechnicalSupport).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the support number filled in, so no call
            // permission is used.
            intent.data = Uri.parse("tel: " + getString(R.string.phone_support))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tvRepeatSms).setOnClickListener {
            val phone = localData.phone
            // The answer arrives through forgotPassValue or forgotPassError below and is only
            // shown as a toast.
            model.forgotPass(phone)
        }

        model.forgotPassValue.observe(this, Observer {
            it?.let { value ->
                Utils.toastLong(this, value.data.text)
            }
        })

        model.forgotPassError.observe(this, Observer {
            it?.let { error ->
                Utils.toastLong(this, error)
            }
        })

        // Copies the sign-in response into LocalData; the booleans are stored as strings
        // ("true"/"false", "on_shift"/"busy", "driver"/"passenger").
        model.signInValue.observe(this, Observer {
            if (it == null) return@Observer
            localData.token = it.data.token
            localData.city = it.data.city.name
            localData.username = it.data.fio
            localData.phone = it.data.phone
            localData.userId = it.data.id

            it.data.courierStatus
            if(it.data.courierStatus) {
                localData.courierStatus = "true"
            } else {
                localData.courierStatus = "false"
            }

            it.data.available
            if(it.data.available) {
                localData.workStatus = "on_shift"
            } else {
                localData.workStatus = "busy"
            }

            it.data.available_food
            if(it.data.available_food) {
                localData.workStatusDelivery = "true"
            } else {
                localData.workStatusDelivery = "false"
            }

            if(it.data.mode_driver) {
                localData.role = "driver"
            } else {
                localData.role = "passenger"
            }

            localData.driverId = it.data.driver_id
            localData.passengerId = it.data.id
            localData.locationId = it.data.locationId
            localData.userBalance = it.data.balance
            localData.userRaiting = it.data.userRating
            // The avatar URL is written only when avatar is non-empty, so an earlier stored URL is
            // kept otherwise.
            if(!it.data.avatar.isNullOrEmpty())
                localData.userAvatar = it.data.avatarUrl

            localData.activeOrder = "false"
            localData.corporateMode = it.data.corp.toString()
            // Second step of the login chain; navigation waits for saveUserTokenValue.
            model.saveUserToken(localData.firebaseToken)
        })

        model.signInError.observe(this, Observer {
            it?.let { error ->
                Utils.toastLong(this, error)
            }
        })

        // Any emission, whatever its value, counts as success and leaves this screen.
        model.saveUserTokenValue.observe(this, Observer {
            Utils.toastShort(this, getString(R.string.successful_authorization))
            // Assigns the activity's own intent property before starting it; the clear-task flags
            // drop this screen from the back stack.
            intent = Intent(this, IntroActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        model.saveUserTokenError.observe(this, Observer {
            it?.let { error -> Utils.toastLong(this, error) }
        })

        // Null events are ignored; otherwise the progress bar follows isLoading.
        model.responseEvent.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) Utils.showProgress(findViewById<ProgressBar>(R.id.progressBarRegConfirm))
                else Utils.hideProgress(findViewById<ProgressBar>(R.id.progressBarRegConfirm))
            }
        })
    }


    /**
     * 777 is the request code used when the receiver's consent intent is launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            777 -> if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    // Falls back to an empty phone when none is stored.
                    val phone = localData.phone ?: ""
                    // Every run of non-digits is removed, so all digits in the message are joined:
                    // "Code: 123456" becomes "123456".
                    val code = message?.replace("[^0-9]+".toRegex(), "")
                    // Fewer than six digits, or no message, leaves the screen unchanged.
                    if (!code.isNullOrEmpty() && code.length >= 6) {
                        model.signIn(phone, code)
                        localData.cacheSms = code
                        findViewById<OtpView>(R.id.edSmsCode).setText(code)
                        // The spinner is shown right away instead of waiting for responseEvent.
                        Utils.showProgress(findViewById<ProgressBar>(R.id.progressBarRegConfirm))
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Both back controls route here; it only finishes this activity.
     */
    fun back() {
        finish();
    }

    private fun startSmsUserConsent() {
        // Asks Play services to watch for one incoming SMS that the user can agree to share; the
        // outcome is only logged.
        SmsRetriever.getClient(this).also {
            //We can add sender phone number or leave it blank
            it.startSmsUserConsent("")
                .addOnSuccessListener {
                    Log.d(VolleyLog.TAG, "LISTENING_SUCCESS")
                }
                .addOnFailureListener {
                    Log.d(VolleyLog.TAG, "LISTENING_FAILURE")
                }
        }
    }

    private fun registerToSmsBroadcastReceiver() {
        // On SMS_RETRIEVED_ACTION the listener gets the consent intent and launches it for result;
        // onFailure does nothing.
        val smsBroadcastReceiver = SmsBroadcastReceiver().also {
            it.smsBroadcastReceiverListener =
                object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {

                    override fun onSuccess(intent: Intent?) {
                        intent?.let { context -> startActivityForResult(context, 777) }
                    }

                    override fun onFailure() {}
                }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered on this activity's context, so it must be unregistered in onDestroy.
        registerReceiver(smsBroadcastReceiver, intentFilter)
        this.smsBroadcastReceiver = smsBroadcastReceiver
    }

    override fun onDestroy() {
        // Null-safe because registration may have failed in onCreate.
        smsBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

}
