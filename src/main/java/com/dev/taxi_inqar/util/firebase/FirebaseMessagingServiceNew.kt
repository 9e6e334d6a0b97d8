/*
 * Handles Firebase Cloud Messaging callbacks. It saves each refreshed push token and uploads it
 * through AuthRepository when a login token exists. Each incoming data message is routed by its
 * "type" value to one of three actions: a local broadcast for open screens, a write to LocalData,
 * or a launch of an activity in a cleared task. Any push that carries a notification title or body
 * is also shown as a system notification that opens MainActivity. The three Koin-injected
 * dependencies are resolved lazily, on first use inside a callback.
 */
package com.dev.taxi_inqar.util.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.ui.BlockedActivity
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.corporate.CorporateMode
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class FirebaseMessagingServiceNew : FirebaseMessagingService() {
    private val localData: LocalData by inject()
    private val authRepository: AuthRepository by inject()
    private val scheduler: SchedulerProvider by inject()

    /**
     * The new token is always stored locally first, so it can still be sent later if no user
     * session exists yet.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Token Firebase: $token")
        localData.firebaseToken = token

        // The upload is skipped when the saved session token is null or empty, since there is no
        // user to attach the token to.
        if (localData.token != null && localData.token != "") {
            sendToken(token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val title = message.notification?.title

        val messageBody = message.notification?.body

        // The type is null when the "type" key is absent. A null type passes the non-empty check
        // below but equals none of the literals, so nothing is dispatched for it.
        val type = message.data["type"]
        if (!(message.data.isEmpty())) {
            Log.d("message from push", message.data.toString())
            // The branches are separate ifs rather than else-ifs, but each compares against a
            // distinct literal, so at most one of them runs per message.
            if (type != "") {
                if (type == "driverGetOut") {
                    val driverId = message.data["driver_id"]
                    // The broadcast action "driverGetOrder" differs from the incoming type
                    // "driverGetOut", so receivers must register for the action name.
                    val intent = Intent("driverGetOrder")
                    intent.putExtra("driver_id", driverId)
                    // driver_id is parsed with toInt, so a non-numeric value throws
                    // NumberFormatException before the broadcast is sent.
                    driverId?.let { localData.activeOrderCityDriverId = it.toInt() }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "priceOffer") {
                    val price = message.data["price"]
                    val driverId = message.data["driver_id"]
                    (LocalData(this)).apply {
                        driverId?.let { activeOrderCityDriverId = it.toInt() }
                        price?.let { activeOrderCityUserOrderOfferedPrice = it }
                    }

                    val intent = Intent("priceOffer")
                    intent.putExtra("offeredPrice", price)
                    intent.putExtra("driver_id", driverId)

                    val localBroadcastManager = LocalBroadcastManager.getInstance(this)
                    localBroadcastManager.sendBroadcast(intent)
                }
                if (type == "priceAccept") {
                    // The state is written before broadcasting, so receivers that read LocalData
                    // on receipt already see "driver_get_order".
                    localData.activeOrderCityState = "driver_get_order"
                    val price = message.data["price"]
                    val intent = Intent("priceAccept")
                    intent.putExtra("price", price)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "clientCancelOrderWithDriver") {
                    val intent = Intent("clientCancelOrder")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "driverWait") {
                    val intent = Intent("driverWait")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "passengerReady") {
                    val intent = Intent("passengerReady")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "orderComplete") {
                    val intent = Intent("orderComplete")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "passengerDeclinePrice") {
                    val intent = Intent("passengerDeclinePrice")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "passengerOrderDone") {
                    val intent = Intent("passengerOrderDone")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }

                if (type == "driverCancelOrder") {
                    val intent = Intent("driverCancelOrder")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "onTheWay") {
                    val intent = Intent("onTheWay")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "driverSetTimeArrive") {
                    val price = message.data["price"]
                    val intent = Intent("driverSetTimeArrive")
                    // The payload's "price" field is forwarded under the extra name "timeArrive".
                    intent.putExtra("timeArrive", price)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "moderation") {
                    // "moderation" and "activate" do the same thing. Each restarts MainActivity in
                    // a fresh task and clears both the blocked and deleted flags.
                    val intent = Intent(application, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    localData.isBlocked = false
                    localData.isDeleted = false
                }
                if (type == "activate") {
                    val intent = Intent(application, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    localData.isBlocked = false
                    localData.isDeleted = false
                }
                if (type == "blocked") {
                    val intent = Intent(application, BlockedActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    localData.isBlocked = true
                    // A "blocked" message must carry a reason; if "reason" is missing, the !!
                    // throws NullPointerException after the activity has already been started.
                    localData.reasonOfBlock = message.data["reason"]!!
                }
                if (type == "deleted") {
                    val intent = Intent(application, BlockedActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    localData.isBlocked = true
                    localData.isDeleted = true
                    // Unlike "blocked", a "deleted" message only overwrites the stored reason when
                    // a non-empty reason is present; otherwise the previous reason stays.
                    if (message.data["reason"].isNullOrEmpty() == false) localData.reasonOfBlock =
                        message.data["reason"]!!
                }
                if (type == "driver_ride_complete") {
                    val intent = Intent("driver_ride_complete")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "clientCancelOrderWithOutDriver") {
                    val intent = Intent("client_cancel_without_driver")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
                if (type == "new_driver_for_corp_ride") {
                    // The corporate flag is set before CorporateMode starts. The price extra is
                    // passed through as is and may be null.
                    localData.isCorporateRideDriver = true
                    val price = message.data["price"]
                    val intent = Intent(application, CorporateMode::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("price", price)
                    startActivity(intent)
                }

            }
        }

        // This runs for every push that carries a title or body, including those that also
        // carried a type. Data-only messages have a null title and body and post nothing.
        if (title != null || messageBody != null) sendNotification(title, messageBody)
    }

    /**
     * Builds a tap-to-open notification for MainActivity. The request code 0 and FLAG_ONE_SHOT
     * make the PendingIntent usable for a single launch.
     */
    private fun sendNotification(title: String?, messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // The default notification sound URI is passed to the builder explicitly, so the alert
        // plays that sound.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The package name serves as the notification channel id.
        val notificationBuilder = NotificationCompat.Builder(application, packageName)
            .setSmallIcon(R.drawable.logo_bck)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        // On Lollipop and later, the icon is tinted with colorPrimary. On earlier versions, the
        // push_ic icon replaces the logo set in the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo_bck)
            notificationBuilder.color =
                ContextCompat.getColor(this, R.color.colorPrimary)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.push_ic)
        }
        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun sendToken(token: String) {
        // Both subscribe callbacks are empty, so the result of the upload is discarded here and
        // nothing is retried. The token remains saved in LocalData.
        authRepository.saveToken(localData.userId, token).with(scheduler).subscribe({ }, { })
    }

    companion object {
        /**
         * TAG is used only for the token log line in onNewToken.
         */
        private const val TAG = "FcmMessageService"
    }
}
