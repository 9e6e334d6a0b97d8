package com.dev.taxi_inqar.util.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS User Consent broadcast: on success the listener gets the consent intent, which
 * the screen starts to ask the user for the message; on timeout it is told of the failure.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null
        @JvmName("setListener") set

    fun setSmsBroadcastReceiverListener(listener: SmsBroadcastReceiverListener?) {
        smsBroadcastReceiverListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        when ((extras.get(SmsRetriever.EXTRA_STATUS) as? Status)?.statusCode) {
            CommonStatusCodes.SUCCESS ->
                smsBroadcastReceiverListener?.onSuccess(extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT))
            CommonStatusCodes.TIMEOUT -> smsBroadcastReceiverListener?.onFailure()
        }
    }

    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent?)
        fun onFailure()
    }
}
