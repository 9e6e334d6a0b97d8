package com.dev.taxi_inqar.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.to_gis.MapHelper
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageRoundCornersDialog
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.karumi.dexter.listener.single.PermissionListener
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import pl.bclogic.pulsator4droid.library.PulsatorLayout
import java.io.IOException
import java.util.Locale

class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback,
    PermissionListener {

    /**
     * The request code must match the one passed when asking for the permission, since the result
     * handler filters on it.
     */
    private val locationPermissionCode = 2

    private val UPDATE_INTERVAL = (10 * 1000).toLong() /* 10 secs */
    private val FASTEST_INTERVAL: Long = 2000 /* 2 sec */
    private lateinit var locationCallback: LocationCallback
    private var map: GoogleMap? = null
    private var latitudeFrom = 0.0
    private var longitudeFrom = 0.0

    private var currentOrderStatus = 0
    private var wsManager: WsManager? = null
    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {}


    // вывод диалога при ошибке версии приложения
    private fun showErrorVersion() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.error_version_title))
        builder.setMessage(getString(R.string.error_version_message))
            .setPositiveButton(
                getString(R.string.error_version_button)
            ) { di, i ->
                try {
                    // The market: scheme needs a store app. Without one, ActivityNotFoundException
                    // is thrown and the same listing opens through the web URL.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "market://details?id="
                                        + "com.dev.taxi_inqar"
                            )
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + "com.dev.taxi_inqar"
                            )
                        )
                    )
                }
            }
        val alert = builder.create()
        alert.show()
    }

    private var mLocationRequest: LocationRequest? = null

    @SuppressLint("MissingPermission")
    protected fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        if (mLocationRequest != null) {
            // High accuracy every 10 s, while fixes requested by other clients may be delivered as
            // often as every 2 s.
            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            mLocationRequest!!.interval = UPDATE_INTERVAL
            mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
        }

        val builder = LocationSettingsRequest.Builder()

        if (mLocationRequest != null) {
            builder.addLocationRequest(mLocationRequest!!)
        }
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(activity!!)
        // The settings check is only started; its Task is not awaited, so updates are registered
        // straight after.
        settingsClient?.checkLocationSettings(locationSettingsRequest)

        registerLocationListener()
    }

    @SuppressLint("MissingPermission")
    private fun registerLocationListener() {
        // initialize location callback object
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null) {
                    if (locationResult.lastLocation != null) {
                        onLocationChanged(locationResult.lastLocation)
                    }
                }
            }
        }
        // request location updates on android 23+ once the permission is granted
        if (Build.VERSION.SDK_INT >= 23 && MapHelper.checkPermission(activity!!)) {
            // Callbacks run on the looper of the registering thread, so onLocationChanged touches
            // views from that thread.
            LocationServices.getFusedLocationProviderClient(activity!!)
                .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        }

    }

    @SuppressLint("SetTextI18n")
    private fun onLocationChanged(location: Location?) {
        if (isAdded) {
            Log.d(
                "onLocationChanged",
                "Updated Location: " + location?.latitude + " , " + location?.longitude
            )
            // location is non-null here because the callback only forwards a non-null
            // lastLocation.
            val latLng = LatLng(location!!.latitude, location.longitude)
            // Every fix clears all markers and overlays on the map, so anything drawn must be
            // redrawn after each update.
            map?.clear()

            // isMapZoom is a one-shot flag: the first fix jumps the camera with no animation and
            // clears the flag, so later fixes glide there instead. The !! throws if the LiveData
            // holds no value yet.
            if (model.isMapZoom.value!!) {
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                model.isMapZoom.postValue(false)
            } else {
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }
            longitudeFrom = latLng.longitude
            latitudeFrom = latLng.latitude

            getAddress(LatLng(latLng.latitude, latLng.longitude))

        }

    }

    private fun getAddress(location: LatLng) {
        if (isAdded) {
            val geocoder = Geocoder(activity!!, Locale.getDefault())

            try {
                val addressOfPassenger =
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)

                // isAdded is checked again because getFromLocation is a blocking lookup. The
                // fragment may be detached while it runs, and requireView would then throw.
                if (isAdded) {
                    if (addressOfPassenger != null && addressOfPassenger.isNotEmpty()) {
                        // A result is used only when it has both a street and a house number, and
                        // "Unnamed Road" is rejected as a street.
                        if (addressOfPassenger[0].thoroughfare != null && addressOfPassenger[0].thoroughfare != "Unnamed Road" && addressOfPassenger[0].subThoroughfare != null) {
                            val address =
                                addressOfPassenger[0].thoroughfare + " " + addressOfPassenger[0].subThoroughfare
                            // A geocoded street only fills an empty field, so an address the user
                            // typed or picked is never overwritten by later fixes.
                            if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isEmpty()) {
                                requireView().findViewById<EditText>(R.id.edFromAddress)
                                    .setText(address)
                            }
                        }
                    }
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // handles the result of the location permission request
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationPermissionCode) {
            if (permissions.isNotEmpty()) {
                // Branches on the name of the first requested permission. Any other first
                // permission falls back to MapHelper.getLocation.
                if (permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    // get the location
                    registerLocationListener()
                    map?.isMyLocationEnabled = true
                } else {
                    MapHelper.getLocation(activity!!)
                }
            }
        }
    }


    /**
     * Sends one line through the Telegram Bot API sendMessage as a GET, with the text URL-encoded
     * into the query. For example, type "error" and message "timeout" give "Пользователь:
     * <username>,error, timeout". The response and any error are ignored.
     */
    private fun sendToTelegram(type: String, message: String) {
        val formattedString = StringBuilder()
        formattedString.append("Пользователь: " + localData.username + ",")
        formattedString.append(type + ", ")
        formattedString.append(message)
        val TOKEN = "YOUR_BOT_TOKEN"
        val id = "YOUR_CHAT_ID"

        Log.d("message", formattedString.toString())

        val stringRequest = object : StringRequest(
            Request.Method.GET,
            "https://api.telegram.org/bot$TOKEN/sendMessage?chat_id=$id&text=" +
                    Uri.encode(formattedString.toString()),
            Response.Listener<String> { },
            Response.ErrorListener { }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["chat_id"] = id
                params["text"] = formattedString.toString()
                return params
            }
        }
        // A new RequestQueue is created on every call.
        val queue = Volley.newRequestQueue(activity!!)
        queue.add(stringRequest)

    }


    /**
     * The dialog can't be cancelled, so only the OK button closes it.
     */
    private fun showNews(image: String, title: String, text: String, id: String?) {
        val progressDrawable = getProgressDrawable(activity!!.applicationContext)
        val dialog = Dialog(context!!)
        // requestWindowFeature must come before setContentView, or the platform throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_news)
        val btnDialogOk = dialog.findViewById(R.id.btnDialogOk) as Button
        val ivNews = dialog.findViewById(R.id.ivNews) as ImageView
        val tvNewsTitle = dialog.findViewById(R.id.tvNewsTitle) as TextView
        val tvNewsBody = dialog.findViewById(R.id.tvNewsBody) as TextView

        loadImageRoundCornersDialog(ivNews, image, progressDrawable)

        tvNewsTitle.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvNewsBody.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

        btnDialogOk.setOnClickListener {
            if (id != null) {
                // Only the part before the first dot is reported as read, so "42.0" marks notice
                // "42". A null id closes the dialog without marking anything.
                val newIdRead = id.substringBefore(".")
                modelService.readNotice(newIdRead)
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
        }

        dialog.show()
        // The layout is set after show() so it applies to the window that is actually displayed,
        // making the dialog full width.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


    }

    @SuppressLint("SetTextI18n")
    fun rideNotAvailable(message: String) {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Unlike the news dialog, this one can also be dismissed with back or an outside tap.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_passenger_already_cancel)
        val btnDialogOk = dialog.findViewById(R.id.btnDialogOk) as Button
        val tvTitle = dialog.findViewById(R.id.tvTitle) as TextView

        tvTitle.text = message


        btnDialogOk.setOnClickListener { dialog.dismiss() }

        dialog.show()


    }


    // сбросить все значения в первоначальное положение
    private fun orderDone() {

        requireView().findViewById<PulsatorLayout>(R.id.pulsator).stop()

        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility =
            View.GONE
        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.VISIBLE


        // The pickup field is kept when it has text, so the next order starts from the same
        // address.
        if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.edFromAddress).setText("")
        }
        requireView().findViewById<EditText>(R.id.edToAddress).setText("")
        requireView().findViewById<EditText>(R.id.edPrice).setText("")
        currentOrderStatus = 0
        localData.activeOrderCityState = ""
        localData.activeOrderCityId = 0
        localData.activeOrderCityDriverId = 0
        localData.activeDriverPhone = ""
        localData.activeOrderCityDriverAvatar = ""
        localData.activeOrderCityFrom = ""
        localData.activeOrderCityTo = ""
        localData.activeOrderCityPrice = ""
        localData.activeOrderCityComment = ""

        localData.toSearch = ""
        localData.fromSearch = ""
        localData.fromSearchLat = ""
        localData.fromSearchLong = ""
        localData.toSearchLong = ""
        localData.toSearchLong = ""


        requireView().findViewById<ImageView>(R.id.ivTenge).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edPrice).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edComment).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSendOrder).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSendOrder)
            .setBackgroundResource(R.drawable.rounded_btn)
        requireView().findViewById<Button>(R.id.btnSendOrder).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivShowMore).visibility = View.GONE

    }


    /**
     * An existing manager is stopped before startConnect, so a second call reconnects rather than
     * opening another connection.
     */
    fun setupSocket() {
        if (wsManager != null) {
            wsManager?.stopConnect()
        } else {
            SocketSingleton.getInstance(activity!!, localData.userId)
        }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * On success, this balanced-power request replaces mLocationRequest before updates are
     * registered.
     */
    private fun showEnableLocationSetting() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val result = LocationServices.getSettingsClient(activity!!)
            .checkLocationSettings(builder.build())
        result.addOnSuccessListener {
            mLocationRequest = locationRequest
            registerLocationListener()
        }

        result.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    // The system dialog for turning location on reports back to the activity with
                    // request code 999. Any other failure is left unhandled.
                    e.startResolutionForResult(activity!!, 999)
                } catch (e: IntentSender.SendIntentException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Only the search fields are cleared; the active order stays as it is.
     */
    private fun clearCache() {
        localData.fromSearch = ""
        localData.toSearch = ""
        localData.fromSearchLat = ""
        localData.fromSearchLong = ""
    }

}
