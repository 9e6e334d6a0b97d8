/*
 * Drives the SMS-code step of user registration: it sends the phone number, code, user name and
 * city to RegistrationViewModel, then stores the returned profile and opens IntroActivity. The
 * code can be typed into an OtpView or filled from an SMS the user agrees to share through
 * SmsRetriever's consent flow: the broadcast receiver starts the consent screen with request code
 * 777, and onActivityResult reads its result. Success chains two calls: the registration result is
 * stored in LocalData, then the Firebase token is saved through AuthViewModel, and only that
 * save's success clears the task and opens IntroActivity.
 */
package com.dev.taxi_inqar.ui.new_design.registration.user_registration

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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.android.volley.VolleyLog
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.ui.new_design.registration.RegistrationViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.sms.SmsBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.mukesh.OtpView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegistrationVerifyCodeActivity : AppCompatActivity() {

    private val model: RegistrationViewModel by viewModel()
    private val modelAuth: AuthViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * Set only after registration succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code)

        // Each SMS setup step has its own try, so a failure in one still lets the other run and
        // leaves manual entry working.
        try{
            registerToSmsBroadcastReceiver()
        }catch (e:Exception){
            e.printStackTrace()
        }
        try {
            startSmsUserConsent()
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Both locals are captured by the worker thread and the posted UI blocks, and both are
        // changed only inside them; count 15 shows 15, 14 … down to 0 at about one-second steps.
        var count = 15
        var flag = false
        // Countdown until the SMS can be requested again
        Thread {
            // The loop ends only when a UI-thread block sees count at 0, which swaps the timer
            // text for the repeat-SMS link.
            flag = true
            while (flag){
                Thread.sleep(1000)
                runOnUiThread {
                    if (count == 0){
                        findViewById<TextView>(R.id.tvRepeatSms).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCheckAfterTime).visibility = View.GONE
                        flag = false
                    }
                    findViewById<TextView>(R.id.tvCheckAfterTime).text = "Повторить СМС через $count секунд"
                    count -= 1
                }
            }
        }.start()

        findViewById<TextView>(R.id.tvInfoPhone).text = "Мы отправили его на номер ${localData.getPhone()}"

        findViewById<ImageView>(R.id.ivBackToRegistration).setOnClickListener {
            back()
        }
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            back()
        }

        // Restyles the cells on every edit; the verify button is enabled only once the text
        // reaches exactly 6 characters.
        findViewById<OtpView>(R.id.edSmsCode).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // For lengths 1 to 5 the button gets the inactive background, but isEnabled is
                // left as it was.
                if (s.isNotEmpty()) {
                    findViewById<OtpView>(R.id.edSmsCode).setItemBackground(ContextCompat.getDrawable(this@RegistrationVerifyCodeActivity, R.drawable.num_fill))
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_not_active_btn)
                }
                if (s.isEmpty()){
                    findViewById<OtpView>(R.id.edSmsCode).setItemBackground(ContextCompat.getDrawable(this@RegistrationVerifyCodeActivity, R.drawable.num))
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_not_active_btn)
                    findViewById<Button>(R.id.btnVerifyCode).isEnabled = false
                }
                if (s.length == 6){
                    findViewById<Button>(R.id.btnVerifyCode).setBackgroundResource(R.drawable.rounded_btn_pass)
                    findViewById<Button>(R.id.btnVerifyCode).isEnabled = true
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<Button>(R.id.btnVerifyCode).setOnClickListener {
            // text can be null, so the safe call and toString() yield the string "null" rather
            // than an empty one, and the check passes.
            if (findViewById<OtpView>(R.id.edSmsCode).text?.trim().toString().isNotEmpty()) {
                val code = findViewById<OtpView>(R.id.edSmsCode).text?.trim().toString()

                val username = if(localData.getUserName() != null)  localData.getUserName() else ""
                val phone = if (localData.getPhone() != null) localData.getPhone() else  ""
                val cityId = localData.getCityId()
                val installation = localData.getCityId()


                // The code is cached before the request, so it is stored even if registration
                // fails.
                localData.setCacheSms(code)
                model.registrationSendData(phone = phone, smsCode = code,
                    name = username, cityId = installation)
            }
        }

        findViewById<TextView>(R.id.tvTechnicalSupport).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the support number filled in, so no call
            // permission is needed.
            intent.data = Uri.parse("tel: ${getString(R.string.phone_support)}")
            startActivity(intent)
        }

        // Asks for a new code for the stored phone; the server's reply text or error is shown as a
        // toast by the observers below.
        findViewById<TextView>(R.id.tvRepeatSms).setOnClickListener {
            val phone = localData.getPhone()
            model.registrationSendCode(phone)
        }

        model.regSendCodeValue.observe(this, Observer {
            it?.let {
                Utils.toastLong(this, it.data.text)
            }
        })

        model.regSendCodeError.observe(this, Observer {
            it?.let {
                Utils.toastLong(this, it)
            }
        })

        // Runs after a successful registration: it stores the profile, then sets fixed defaults
        // for a new passenger (role, busy work status, no active order, zero balance).
        model.regSendDataValue.observe(this, Observer {
            localData.setToken(it.data.token)
            localData.setCity(it.data.city.name)
            localData.setUsername(it.data.fio)
            localData.setPhone(it.data.phone)
            localData.setUserId(it.data.id)
            localData.setRating(it.data.userRating)
            // Stored as a string; a null courierStatus is saved as "false".
            if (it.data.courierStatus == true) localData.setCourierStatus("true")
            else localData.setCourierStatus("false")

            localData.setWorkStatus("busy")
            localData.setWorkStatusDelivery("false")
            localData.setRole("passenger")
            localData.setActiveOrder("false")
            localData.setPassengerId(it.data.id)
            localData.setLocationId(it.data.locationId)
            localData.setUserBalance(0)
            localData.setUserRaiting(it.data.userRating)
            // The avatar is stored only when the server sends a non-empty URL, so an existing
            // stored value is otherwise kept.
            if (it.data.avatarUrl.isNullOrEmpty().not()) localData.setUserAvatar(it.data.avatarUrl)

            val corp = it.data.corp

            localData.setCorporateMode(corp.toString())

            // This must follow the profile writes above, since the save's success callback is what
            // leaves this screen.
            modelAuth.saveUserToken(localData.getFirebaseToken())

        })

        model.regSendDataError.observe(this, Observer {
            it?.let {
                Utils.toastLong(this, it)
            }
        })

        modelAuth.saveUserTokenValue.observe(this, Observer {
            Utils.toastShort(this, getString(R.string.successful_authorization))
            // NEW_TASK with CLEAR_TASK removes this screen and the earlier registration screens
            // from the back stack.
            intent = Intent(this, IntroActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        modelAuth.saveUserTokenError.observe(this, Observer {
            it?.let { Utils.toastLong(this, it) }
        })

        // Shows or hides the progress bar from the view model's loading flag, for both the
        // send-code and send-data requests.
        model.responseEvent.observe(this, Observer {
            it?.let {
                if (it.isLoading){
                    Utils.showProgress(findViewById(R.id.progressBarRegConfirm))
                }else {
                    Utils.hideProgress(findViewById(R.id.progressBarRegConfirm))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 777 must match the request code used in registerToSmsBroadcastReceiver.
        if (requestCode == 777) {
            // Получаем SMS-сообщение и извлекаем OTP

            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Get SMS message contents
                    val otp = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

                    val username = if(localData.getUserName() != null)  localData.getUserName() else ""
                    val phone = if (localData.getPhone() != null) localData.getPhone() else  ""
                    val cityId = localData.getCityId()
                    val installation = localData.getCityId()

                    // Every non-digit is removed and the digit runs are joined, so "Code: 123456"
                    // becomes "123456"; any other digits in the message become part of the result
                    // too.
                    var sms = otp?.replace(Regex("[^0-9]+"), "")

                    // Messages with fewer than 6 digits are ignored and the user has to type the
                    // code by hand.
                    if (sms!=null && sms.length>=6) {
                        model.registrationSendData(phone = phone, smsCode = sms, name = username , cityId = installation)
                        localData.setCacheSms(sms)
                        findViewById<OtpView>(R.id.edSmsCode).setText(sms)
                        // The progress bar is shown right away, before the view model reports
                        // loading.
                        Utils.showProgress(findViewById(R.id.progressBarRegConfirm))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun back() = finish()


    /**
     * Asks Play services to listen for one incoming SMS; the result is only logged, and a matching
     * message reaches the app through the receiver registered in registerToSmsBroadcastReceiver.
     */
    private fun startSmsUserConsent() {
        SmsRetriever.getClient(this).also {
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
     SmsBroadcastReceiver().also {

            it.smsBroadcastReceiverListener =
                object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                    override fun onSuccess(intent: Intent?) {
                        // The intent from the listener is the consent screen itself; its answer
                        // comes back in onActivityResult under code 777.
                        intent?.let { context ->
                            startActivityForResult(context, 777)
                        }
                    }
                    override fun onFailure() {}
                }
            val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Passing SEND_PERMISSION means only senders holding that permission can deliver
            // SMS_RETRIEVED_ACTION to this receiver.
            registerReceiver(it, intentFilter, SmsRetriever.SEND_PERMISSION, null)
            smsBroadcastReceiver = it
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy() so the receiver does not outlive the activity.
        smsBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }
}
