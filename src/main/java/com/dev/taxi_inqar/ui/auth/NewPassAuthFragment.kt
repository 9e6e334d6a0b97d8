/*
 * Drives the SMS-code confirmation step of password restore: the user types or auto-fills the
 * code, the code is sent as a login, and the returned profile is saved locally. Code capture runs
 * two ways. The SMS User Consent API plus a receiver launches a consent screen whose result
 * arrives in onActivityResult, and the confirm button reads the OtpView. Both paths call
 * AuthViewModel.authorizationUser, and every outcome flows back through LiveData observers set up
 * in onViewCreated. A successful login leads to saveToken, whose event opens IntroActivity, while
 * a two-minute countdown shows the resend delay.
 */
package com.dev.taxi_inqar.ui.auth

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.android.volley.VolleyLog
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.sms.SmsBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.mukesh.OtpView

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewPassAuthFragment : Fragment() {

    /**
     * Supplied by Koin; each request below is answered through one of its LiveData fields observed
     * in onViewCreated.
     */
    private val model by viewModel<AuthViewModel>()
    private val localData: LocalData by inject()
    /**
     * Kept so onDestroy can cancel the countdown started in onViewCreated.
     */
    var cTimer: CountDownTimer? = null
    /**
     * Set only after registration succeeds, so onDestroyView unregisters a receiver that was
     * actually registered.
     */
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    companion object{
        fun newInstance() = NewPassAuthFragment()
    }

    /**
     * Starts listening for the incoming SMS; any exception, such as a detached activity failing
     * the !! check, is swallowed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            startSmsUserConsent()
        }catch (e: Exception) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Its result only updates the stored app version through the two currentVersion observers
        // below.
        model.getCurrentVersion()


        try {
            // Registration failures are ignored, leaving manual entry as the only path.
            registerToSmsBroadcastReceiver()
        }catch (e: Exception){}

        startTimer()

        if (localData.getPhone() != null) {
            requireView().findViewById<TextView>(R.id.tvDescription).text =
                "Мы отправили его на номер " + localData.getPhone()
        }

        // Assumes the host activity has restoreContainer; returns to the phone-entry step.
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            this.activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.restoreContainer, SendRestoreSmsFragment.newInstance())
                .commit()
        }

        requireView().findViewById<TextView>(R.id.tvTechnicalSupport).setOnClickListener {
            val callIntent =
                Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse(
                "tel: " + getString(R.string.phone_support)
            )
            startActivity(callIntent)
        }

        requireView().findViewById<TextView>(R.id.tvRetrySms).setOnClickListener {
            // Resends to the stored phone; regSendCodeValue or regSendCodeError reports the
            // outcome as a toast.
            val phone_code = localData.getPhone()
            model.sendRestoreSmsCode(phone_code)
        }

        requireView().findViewById<Button>(R.id.btnConfirmSms).setOnClickListener {
            // Only a non-blank code is submitted; the phone must be stored and numeric or toLong
            // throws.
            if (requireView().findViewById<OtpView>(R.id.etSmsCode).text?.trim().toString().length > 0) {
                val phone = localData.getPhone()
                val code = requireView().findViewById<OtpView>(R.id.etSmsCode).text?.trim().toString()
                // Cached before the request so the code survives while authorization is in flight.
                localData.setCacheSms(code)
                model.authorizationUser(phone!!.toLong(), code)
            }
        }

        model.regSendCodeValue.observe(this, Observer { sending_sms ->
            Toast.makeText(activity, sending_sms.toString(), Toast.LENGTH_LONG).show()
        })
        model.regSendCodeError.observe(this, Observer { error_send_sms ->
            hideProgress()
            Toast.makeText(activity, error_send_sms, Toast.LENGTH_LONG).show()
        })

        model.currentVersionValue.observe(this, Observer {
            it?.let { localData.setVersion(it.appVersion) }
        })

        model.currentVersionError.observe(this, Observer {
            // Fallback when the server version can't be fetched; the app_version resource must
            // parse as an Int.
            localData.setVersion(getString(R.string.app_version).toInt())
        })


        // The three specific auth errors each show their message, restore the confirm button's
        // look and enabled state, and hide the progress bar.
        model.authUserEventErrorNotFound.observe(this, Observer {
            Toast.makeText(activity, getString(R.string.user_not_found), Toast.LENGTH_SHORT)
                .show()
            requireView().findViewById<Button>(R.id.btnConfirmSms)
                .setBackgroundResource(R.drawable.rounded_btn)
            requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
            hideProgress()
        })
        model.authUserEventErrorNotAuthData.observe(this, Observer {
            Toast.makeText(activity, getString(R.string.wrong_login_or_password), Toast.LENGTH_SHORT)
                .show()
            requireView().findViewById<Button>(R.id.btnConfirmSms)
                .setBackgroundResource(R.drawable.rounded_btn)
            requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
            hideProgress()
        })
        model.authUserEventErrorForbidden.observe(this, Observer {
            Toast.makeText(
                activity,
                getString(R.string.account_has_been_blocked),
                Toast.LENGTH_SHORT
            ).show()
            requireView().findViewById<Button>(R.id.btnConfirmSms)
                .setBackgroundResource(R.drawable.rounded_btn)
            requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
            hideProgress()

        })

        // Copies the profile into LocalData field by field. The mapping is available → "on_shift"
        // or "busy", courierStatus and available_food → "true" or "false" strings, and mode_driver
        // → role "driver" or else "passenger".
        model.authUserEvent.observe(this, Observer { authResponse ->
            if (authResponse == null) return@Observer

            with(localData) {
                setToken(authResponse.success.token)
                setCity(authResponse.success.city.name)
                setUsername(authResponse.success.username)
                setPhone(authResponse.success.phone)
                setUserId(authResponse.success.id)
                setRating(authResponse.success.userRating.toString())

                if (authResponse.success.courierStatus) {
                    setCourierStatus("true")
                } else {
                    setCourierStatus("false")
                }

                if (authResponse.success.available) {
                    localData.setWorkStatus("on_shift")
                } else {
                    localData.setWorkStatus("busy")
                }



                if (authResponse.success.available_food == true) {
                    localData.setWorkStatusDelivery("true")
                } else {
                    localData.setWorkStatusDelivery("false")
                }

                if (authResponse.success.mode_driver == true){
                    localData.setRole("driver")
                } else {
                    localData.setRole("passenger")
                }

                localData.setDriverId(authResponse.success.driver_id)
                // Passenger id is the same value as the user id.
                localData.setPassengerId(authResponse.success.id)
                localData.setLocationId(authResponse.success.locationId)

                localData.setUserBalance(authResponse.success.balance)
                localData.setUserRaiting(authResponse.success.userRating.toString())
                // The check is on avatar, but avatarUrl is what gets stored.
                if (!authResponse.success.avatar.isNullOrEmpty()) {
                    localData.setUserAvatar(authResponse.success.avatarUrl)
                }
                localData.setActiveOrder("false")
                localData.setCorporateMode(authResponse.success.corp.toString())

            }
            // Must follow setUserId above, since getUserId reads the value just written;
            // saveTokenEvent then finishes the login.
            model.saveToken(localData.getUserId(), localData.getFirebaseToken())



        })

        // Only the exact string "error" re-enables the button; other values are ignored.
        model.authUserEventError.observe(this, Observer { data ->
            if (data == "error") {
                requireView().findViewById<Button>(R.id.btnConfirmSms)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
            }
        })

        model.saveTokenEvent.observe(this, Observer { data ->

            val user_id = data?.id
            Toast.makeText(
                activity,
                getString(R.string.successful_authorization),
                Toast.LENGTH_SHORT
            ).show()
            val intent = Intent(activity, IntroActivity::class.java)
            // Clearing the task drops the auth screens from the back stack, so Back cannot return
            // here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        // Shared request-state stream that toggles the progress bar and shows a network toast when
        // a failed response carries an error.
        model.responseEvent.observe(this, Observer { response_event ->
            if (response_event != null) {
                if (response_event.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }
                if (!response_event.isSuccess && response_event.error != null) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
                }
            }
        })



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 777 is the request code used when the consent intent is launched in
        // registerToSmsBroadcastReceiver.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK && data != null){
            try {
                var message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                var phone = localData.getPhone() ?: ""
                // Strips every non-digit, so a message like "Code 123456" yields "123456"; all
                // digits in the message are joined, so any message with six or more digits passes.
                val regEx = "[^0-9]+".toRegex()
                var code = message?.replace(regEx, "")

                // Submits, mirrors the code into the OtpView and shows progress. An empty stored
                // phone makes toLong throw, and the catch below discards that.
                if (code != null  && code.length >= 6) {
                    model.authorizationUser(phone.toLong(), code)
                    localData.setCacheSms(code)
                    requireView().findViewById<OtpView>(R.id.etSmsCode).setText(code)
                    showProgress()
                }
            } catch ( e: Exception ){

            }
        }
    }

    /**
     * Asks Play services to watch for one matching SMS; success or failure is only logged, and
     * delivery arrives through the receiver's broadcast.
     */
    private fun startSmsUserConsent() {
        this.activity!!.let {
            SmsRetriever.getClient(it)
                .startSmsUserConsent("")
                .addOnSuccessListener {
                    Log.d(VolleyLog.TAG, "LISTENING_SUCCESS")
                }
                .addOnFailureListener {
                    Log.d(VolleyLog.TAG, "LISTENING_FAILURE")
                }
        }

    }


    /**
     * The local receiver shadows the field until registration, so the field is set only after
     * registerReceiver returns.
     */
    private fun registerToSmsBroadcastReceiver() {
        val smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver.setSmsBroadcastReceiverListener(object :
            SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent?) {
                // Opens the SMS consent screen; the result comes back in onActivityResult
                intent?.let { startActivityForResult(it, 777) }
            }

            override fun onFailure() {

            }

        })
        // SEND_PERMISSION restricts delivery to senders holding that permission, namely Play
        // services.
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        activity?.registerReceiver(
            smsBroadcastReceiver,
            intentFilter,
            SmsRetriever.SEND_PERMISSION,
            null
        )
        this.smsBroadcastReceiver = smsBroadcastReceiver
    }

    /**
     * Both progress helpers use requireView, so they throw if called after the view is destroyed.
     */
    private fun showProgress() {
        requireView().findViewById<android.widget.ProgressBar>(R.id.progressBarRegConfirm).visibility =
            View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<android.widget.ProgressBar>(R.id.progressBarRegConfirm).visibility =
            View.GONE
    }

    fun startTimer() {
        // 120000 ms total with one tick per second.
        cTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Remainder seconds within the current minute, for example 65000 ms gives 1 minute
                // and 65 − 60 = 5 seconds.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))

                // Seconds below 10 get a leading zero, so 65000 ms shows "01:05" and 119000 ms
                // shows "01:59". The fixed "0" before minutes fits because minutes never exceed 2.
                val time = if (seconds >= 10) {
                    String.format("0%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        seconds)
                } else
                    String.format("0%d:0%d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        seconds)

                requireView().findViewById<TextView>(R.id.tvTimer).text = "через $time"
            }

            override fun onFinish() {
                // Guards against the timer finishing after the fragment is detached, when
                // requireView would throw.
                if (this@NewPassAuthFragment.isAdded)
                    requireView().findViewById<TextView>(R.id.tvTimer).text = ""
            }
        }
        cTimer?.start()
    }

    fun cancelTimer() {
        if (cTimer != null)
            cTimer?.cancel()
    }

    /**
     * The timer lives until the fragment itself is destroyed, not just its view.
     */
    override fun onDestroy() {
        cancelTimer()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Paired with registerToSmsBroadcastReceiver; nulling the field prevents a second
        // unregister if the view is recreated and destroyed again.
        smsBroadcastReceiver?.let { activity?.unregisterReceiver(it) }
        smsBroadcastReceiver = null
        super.onDestroyView()
    }
}
