/*
 * Runs the SMS confirmation step of registration: a code typed by the user, or taken from an SMS,
 * is sent with the stored username, phone and city to AuthViewModel.regCheckCode. SMS auto-fill
 * uses the SMS User Consent API: onActivityCreated starts listening, the receiver registered in
 * onViewCreated launches the intent it is handed, and onActivityResult pulls the digits out and
 * submits them. When the check succeeds, the returned account data is written into LocalData and
 * IntroActivity starts as a new task. A two-minute countdown runs in tvTimer, and progress UI
 * follows responseEvent and the error LiveData.
 */
package com.dev.taxi_inqar.ui.registration

import android.annotation.SuppressLint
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
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.VolleyLog
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.sms.SmsBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_enter_sms.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EnterSmsFragment : Fragment() {

    /**
     * Holds the countdown created by startTimer so that cancelTimer can stop it; it stays null
     * until startTimer runs.
     */
    var cTimer: CountDownTimer? = null

    /**
     * Set only after registration with a live activity, so onDestroyView unregisters exactly the
     * receiver that was registered and does nothing when there is none.
     */
    private var smsReceiver: SmsBroadcastReceiver? = null

    /**
     * Resolved through Koin; its LiveData fields drive every observer set up in onViewCreated.
     */
    private val model by viewModel<AuthViewModel>()
    private val localData by inject<LocalData>()


    companion object {
        fun newInstance() = EnterSmsFragment()
    }


    /**
     * Exceptions from starting consent listening are swallowed, so SMS auto-fill can be lost while
     * manual entry through btnConfirmSms still works.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            startSmsUserConsent()
        } catch (e: Exception) {
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_sms, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // create intent receiver to receive sms code
        try {
            // Errors here are swallowed too, and smsReceiver is then left null, so onDestroyView
            // has nothing to unregister.
            registerToSmsBroadcastReceiver()
        } catch (e: Exception) {
        }

        if (localData.phone != null) {
            requireView().tvDescription.text = "Мы отправили его на номер " + localData.phone!!
        }

        requireView().tvRetrySms.setOnClickListener {
            val phone = localData.phone
            // Resends the code to the stored phone; the outcome appears as a toast through
            // regSendCodeValue or regSendCodeError.
            model.regSendCode(phone)
        }

        requireView().tvTechnicalSupport.setOnClickListener {
            val i = Intent("android.intent.action.DIAL")
            // ACTION_DIAL opens the dialer with the support number from resources and does not
            // place the call itself.
            i.data = Uri.parse("tel: " + getString(R.string.phone_support))
            startActivity(i)
        }

        requireView().tvBack.setOnClickListener {
            // Returns to the data-input step by replacing whatever occupies regContainer.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(
                    R.id.regContainer,
                    RegisterDataInputFragment.newInstance("")
                ).commit()
        }

        startTimer()



        requireView().btnConfirmSms.setOnClickListener {


            // Only non-blank trimmed input is submitted; a missing username or phone is sent as an
            // empty string.
            if (requireView().etSmsCode.text?.trim().toString().isNotEmpty()) {
                val username = localData.userName ?: ""
                val phone = localData.phone ?: ""


                val cityIdE = localData.cityId
                val smsCode = requireView().etSmsCode.text?.trim()
                model.regCheckCode(username, phone, smsCode.toString(), cityIdE)
                // The code is cached after the check request is issued, whatever its outcome.
                localData.cacheSms = smsCode.toString()
            }


        }

        model.regSendCodeValue.observe(this, {
            Toast.makeText(activity, it.toString(), Toast.LENGTH_LONG).show()
        })

        model.regSendCodeError.observe(this, {
            hideProgress()
            Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
        })

        // Success path: a null payload is ignored, and each nullable field is stored with a
        // default of an empty string or 0 so LocalData never receives null from here.
        model.regCheckCodeValue.observe(this, { data ->
            if (data == null) return@observe

            if (data.token != null) {
                localData.token = data.token
            } else {
                localData.token = ""
            }

            if (data.city.name != null) {
                localData.city = data.city.name
            } else {
                localData.city = ""
            }
            if (data.extraName != null) {
                localData.username = data.extraName
            } else {
                localData.username = ""
            }
            if (data.phone!= null) {
                localData.phone= data.phone
            } else {
                localData.phone = ""
            }

            localData.userId = data.id
            // The role string comes from the mode_driver flag, for example true gives "driver" and
            // false gives "passenger".
            if (data.mode_driver) {
                localData.role = "driver"
            } else {
                localData.role = "passenger"
            }
            localData.rating = data.userRating.toString()
            localData.driverId = data.driver_id
            // The account id is written to both userId and passengerId.
            localData.passengerId = data.id
            localData.locationId = data.locationId

            if (data.balance != null) {
                localData.userBalance = data.balance!!.toInt()
            } else {
                localData.userBalance = 0
            }
            if (data.userRating != null) {
                localData.userRaiting = data.userRating.toString()
            } else {
                localData.userRaiting = ""
            }
            if (data.avatar != null) {
                localData.userAvatar = data.avatarUrl
            } else {
                localData.userAvatar = ""
            }
            // Every new session starts with no active order.
            localData.activeOrder = "false"

            localData.corporateMode = data.corp.toString()

            Toast.makeText(
                activity, getString(R.string.successful_registration),
                Toast.LENGTH_SHORT
            ).show()

            val intent = Intent(activity, IntroActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the registration activities, so Back cannot
            // return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)


        })

        model.regCheckCodeError.observe(this, {
            if (it != null) {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
            hideProgress()
        })

        // isLoading toggles the progress UI; a success or error event hides it again, and only an
        // error adds the network-error toast.
        model.responseEvent.observe(this, {
            if (it != null) {
                if (it.isLoading) {

                    showProgress()
                } else {
                    hideProgress()
                }
                when {
                    it.isSuccess -> {
                        hideProgress()
                    }
                    it.error != null -> {
                        hideProgress()
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 777 is the same request code that registerToSmsBroadcastReceiver uses to launch the
        // consent intent; only RESULT_OK with data is handled.
        if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                try {
                    val message =
                        data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                    val username = localData.userName ?: ""
                    val phone= localData.phone ?: ""
                    val cityId = localData!!.cityId
                    var code: String? = null
                    // keep only the digits of the received message
                    val str = message.replace(Regex("[^0-9]+"), "")

                    // Every digit in the message is joined into one string, so "Code: 482 913"
                    // becomes "482913" and is submitted whole; fewer than six digits drops the
                    // message without a request.
                    if (str.length >= 6) {
                        code = str
                    } else {
                        return
                    }
                    model.regCheckCode(username, phone, code, cityId)

                    localData.cacheSms = code

                    requireView().etSmsCode.setText(code)
                    // Disables the confirm button until responseEvent or regCheckCodeError hides
                    // the progress UI again.
                    showProgress()


                } catch (e: Exception) {

                }
            }
        }
    }

    private fun startSmsUserConsent() {
        // Listening results are only logged; the SMS itself arrives through the broadcast
        // receiver.
        SmsRetriever.getClient(requireActivity())
            .startSmsUserConsent(/* senderPhoneNumber= */ "")
            .addOnSuccessListener { Log.d(VolleyLog.TAG, "LISTENING_SUCCESS") }
            .addOnFailureListener { Log.d(VolleyLog.TAG, "LISTENING_FAILURE") }
    }

    private fun registerToSmsBroadcastReceiver() {
        val mSmsBroadcastReceiver = SmsBroadcastReceiver()

        mSmsBroadcastReceiver.setSmsBroadcastReceiverListener(object :SmsBroadcastReceiver.SmsBroadcastReceiverListener{
           // The intent handed to onSuccess is started for a result, which makes the system
           // consent prompt lead back into onActivityResult.
           override fun onSuccess(intent: Intent?) {
               if (intent != null) {
                   startActivityForResult(intent, 777)
               }
           }
           override fun onFailure() {
           }
       })

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        activity?.registerReceiver(mSmsBroadcastReceiver, intentFilter)
        if (activity != null) smsReceiver = mSmsBroadcastReceiver
    }

    /**
     * Shows the spinner and locks the confirm button against repeat submissions while a request is
     * pending; hideProgress reverses each change.
     */
    private fun showProgress() {
        requireView().progressBarRegConfirm.visibility = View.VISIBLE
        requireView().btnConfirmSms.setBackgroundResource(R.drawable.rounded_pressed)
        requireView().btnConfirmSms.isEnabled = false
    }

    private fun hideProgress() {
        requireView().progressBarRegConfirm.visibility = View.GONE
        requireView().btnConfirmSms.setBackgroundResource(R.drawable.rounded_btn)
        requireView().btnConfirmSms.isEnabled = true
    }


    fun startTimer() {
        // Counts down 120000 ms, which is two minutes, and updates the label once a second.
        cTimer = object : CountDownTimer(120000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

                // f is the seconds left over after whole minutes: for 75000 ms this is 75 - 60 =
                // 15.
                val f: Long = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                millisUntilFinished
                            )
                        )

                // Seconds below ten get a leading zero by hand, so 75000 ms shows "через 01:15"
                // and 65000 ms shows "через 01:05"; the minute is always prefixed with 0, since it
                // never goes above 1.
                requireView().tvTimer.text = if (f >= 10) {
                    String.format(
                        "0%d:%d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        f
                    ).let {
                        "через $it"
                    }
                } else {
                    String.format(
                        "0%d:0%d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        f
                    ).let {
                        "через $it"
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // The timer can finish after the fragment is detached, and requireView would throw
                // in that case.
                if (this@EnterSmsFragment.isAdded) {
                    requireView().tvTimer.text = ""
                }
            }
        }.start()
    }

    fun cancelTimer() {
        if (cTimer != null)
            cTimer!!.cancel()
    }


    override fun onDestroyView() {
        // The receiver is unregistered from the same activity it was registered with, and the
        // field is cleared so a repeat call cannot unregister it twice.
        smsReceiver?.let { activity?.unregisterReceiver(it) }
        smsReceiver = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops the countdown so no tick runs after the fragment is destroyed.
        cancelTimer()
        super.onDestroy()

    }


}
