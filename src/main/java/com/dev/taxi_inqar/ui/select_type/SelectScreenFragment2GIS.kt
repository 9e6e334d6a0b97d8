/*
 * Shows a 2GIS map on the service-selection screen, tracks the device position with the fused
 * location provider, and sends taps on four service cards and four info icons to other screens.
 * onViewCreated sets up the map, asks for fine-location permission and checks location settings.
 * When the settings check succeeds or a permission result arrives, startLocationUpdates builds the
 * request and registerLocationListener attaches a callback. Each fix goes through
 * onLocationChanged into showMarkerOnMap, which draws only after onDGisMapReady has stored the
 * map. onPause detaches the callback and onResume re-attaches it when a request, a callback and
 * the permission all exist.
 */
package com.dev.taxi_inqar.ui.select_type

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.intercity.passenger.IntercityPassengerTabs
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.dev.taxi_inqar.ui.to_gis.PassengerOrderFragment
import com.dev.taxi_inqar.util.Utils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.Map
import ru.dublgis.dgismobile.mapsdk.MapFragment
import ru.dublgis.dgismobile.mapsdk.Marker
import ru.dublgis.dgismobile.mapsdk.MarkerOptions
import ru.dublgis.dgismobile.mapsdk.iconFromSvgAsset

class SelectScreenFragment2GIS : Fragment(), View.OnClickListener {
    /**
     * Both intervals go into LocationRequest, which reads them as milliseconds; the fastest
     * interval caps how often fixes may arrive even when other apps request more often.
     */
    private val FASTEST_INTERVAL: Long = 5
    private val UPDATE_INTERVAL: Long = 10
    private var mLocationRequest: LocationRequest? = null
    /**
     * Shared by registerLocationListener, showEnableLocationSetting, onPause and onResume; null
     * until the first registration, and replaced by a new object on every registerLocationListener
     * call.
     */
    var locationCallback: LocationCallback? = null
    private lateinit var mainHandler: Handler
    /**
     * Written by onLocationChanged on each non-null fix; both stay 0.0 until the first fix
     * arrives.
     */
    private var latitudeFrom: Double = 0.0
    private var longitudeFrom: Double = 0.0
    private val locationPermissionCode: Int = 50
    /**
     * Stays true until the first fix that reaches a ready map, so only that fix sets zoom 17 and
     * later fixes recenter without changing the user's zoom.
     */
    private var firstTime: Boolean = true
    private var markerOptionsFrom: MarkerOptions? = null
    /**
     * Reschedules itself every 5000 ms on the main looper; onResume starts the loop and onPause
     * removes the pending run, so it repeats only while the fragment is resumed.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            mainHandler.postDelayed(this, 5000L)
        }
    }
    private var markerFrom: Marker? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Null until onDGisMapReady runs; fixes that arrive earlier still update the coordinates but
     * draw nothing.
     */
    private var map: Map? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        return inflater.inflate(R.layout.fragment_select_type_2gis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is not an AppCompatActivity; the toolbar is looked up in the
        // activity's layout, not in this fragment's view.
        val toolbar = (activity as AppCompatActivity).findViewById<Toolbar>(
            R.id.toolbarMain
        )
        toolbar.visibility = View.VISIBLE

        fusedLocationClient = activity?.let {
            LocationServices.getFusedLocationProviderClient(
                it
            )
        }

        // If the layout has no such child fragment, the safe calls below skip both the callback
        // and setup, and map stays null for the fragment's life.
        val mapFragment: MapFragment? =
            childFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment?

        mapFragment?.setMapReadyCallback(::onDGisMapReady)

        // The initial camera is used until a fix arrives; the first fix moves the center and sets
        // zoom 17.
        mapFragment?.setup(
            apiKey = getString(R.string.dgis_map_key),
            center = LonLat(lon = 73.09782028, lat = 49.8110701),
            zoom = 12.0
        )

        // Created here because onResume and onPause use it, and onViewCreated always runs before
        // onResume.
        mainHandler = Handler(Looper.getMainLooper())
        // getLocation only asks for permission. The settings check starts updates asynchronously,
        // and registerLocationListener then requests updates only if the permission is already
        // granted.
        getLocation()
        showEnableLocationSetting()

        // All eight views share this fragment's onClick, which tells them apart by view id.
        requireView().findViewById<ImageView>(R.id.ivFirstInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSecondInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivThirdInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivForthInfo).setOnClickListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.clDelivery).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clCityRide).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clCourier).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clIntercity).setOnClickListener(this)
    }

    private fun onDGisMapReady(map: Map) {
        this.map = map
    }

    /**
     * The check uses a high-accuracy request only to test device settings; the request used for
     * the actual updates is built later in startLocationUpdates.
     */
    private fun showEnableLocationSetting() {
        val locationRequest: LocationRequest? =
            LocationRequest.create()
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
        val client: Task<LocationSettingsResponse> =
            LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(builder.build())

        client.addOnSuccessListener {

            val locationSettingsStates = it.locationSettingsStates

            if (locationSettingsStates.isLocationPresent) {
                if (locationRequest == null) {
                    startLocationUpdates()
                } else {
                    // registerLocationListener makes a new callback object each time, so the old
                    // one is removed first to stop two callbacks receiving the same fixes.
                    locationCallback?.let {
                        LocationServices.getFusedLocationProviderClient(requireActivity())
                            .removeLocationUpdates(it)
                    }
                    startLocationUpdates()

                }
            }
        }

        client.addOnFailureListener {
            if (it is ResolvableApiException) {
                try {
                    // Shows the system dialog for turning location on, with request code 999
                    // delivered to the activity; a SendIntentException is swallowed, and then no
                    // updates start from this path.
                    it.startResolutionForResult(
                        requireActivity(),
                        999
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                }
            }
        }
    }

    private fun isPermissionGiven(): Boolean {
        return ActivityCompat.checkSelfPermission(
            requireActivity().applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds a balanced-power request that delivers a fix after at least 1 m of movement, and
     * stores it in mLocationRequest so onResume can re-register it. The settings check result is
     * not awaited; registration follows immediately.
     */
    fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        mLocationRequest?.let {
            it.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            it.interval = UPDATE_INTERVAL
            it.fastestInterval = FASTEST_INTERVAL
            it.smallestDisplacement = 1f
        }
        val builder = LocationSettingsRequest.Builder()
        mLocationRequest?.let { builder.addLocationRequest(it) }
        val locationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(requireActivity())
        settingsClient?.checkLocationSettings(locationSettingsRequest)
        registerLocationListener()
    }

    private fun registerLocationListener() {

        // initialize location callback object
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (null != locationResult) {
                    if (null != locationResult.lastLocation) {
                        onLocationChanged(locationResult.lastLocation)
                    }
                }
            }
        }
        // request updates on API 23+ once the location permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission()) {
            LocationServices.getFusedLocationProviderClient(
                requireActivity()
            ).requestLocationUpdates(
                mLocationRequest,
                locationCallback,
                Looper.myLooper()
            )
        }
    }

    /**
     * A null location is only logged and changes neither the stored coordinates nor the map.
     */
    private fun onLocationChanged(location: Location?) {
        Log.d(
            "onLocationChanged",
            "Updated Location: " + location?.latitude + " , " + location?.longitude
        )

        if (location != null) {
            longitudeFrom = location.longitude
            latitudeFrom = location.latitude
            showMarkerOnMap(map, location)
        }
    }

    /**
     * Each fix hides the old marker and adds a new one at the new position. The click listener is
     * attached again because addMarker returns a new Marker. The anchor 34 of 68 centers the icon
     * horizontally, and 48 of 68 puts the pin point lower than the middle.
     */
    private fun showMarkerOnMap(map: Map?, location: Location?) {
        if (map != null) {
            val lonLat = LonLat(location!!.longitude, location.latitude)

            markerOptionsFrom = MarkerOptions(
                position = lonLat,
                icon = iconFromSvgAsset(requireActivity().assets, "ic_pick.svg"),
                size = 68.0 to 68.0,
                anchor = 34.0 to 48.0,
            )
            if (markerFrom != null) {
                map.hideMarker(markerFrom!!)
                markerFrom = map.addMarker(markerOptionsFrom!!)
                markerFrom!!.setOnClickListener {
                    Utils.toastLong(requireActivity(), "Ваше местоположение")
                }
            } else {
                markerFrom = map.addMarker(markerOptionsFrom!!)
                markerFrom!!.setOnClickListener {
                    Utils.toastLong(requireActivity(), "Ваше местоположение")
                }
            }
        }

        if (map != null) {
            // First fix: center and zoom to 17, then clear the flag. Later fixes: center only.
            if (firstTime) {

                val lonLat = LonLat(location!!.longitude, location.latitude)

                map.setCenter(lonLat)
                map.setZoom(17.0)
                firstTime = false
            } else {
                val lonLat = LonLat(location!!.longitude, location.latitude)

                map.setCenter(lonLat)
            }
        }
    }

    /**
     * Returns true when fine location is granted; otherwise it starts a permission request through
     * the activity and returns false, so the caller skips registration this time.
     */
    private fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions()
            false
        }
    }

    /**
     * Because this goes through ActivityCompat with the activity, the result is delivered to the
     * activity's onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
            locationPermissionCode
        )
    }


    /**
     * Only code 50 with fine location as the first entry is handled. grantResults is not read;
     * registerLocationListener checks the permission again before requesting updates.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationPermissionCode) {
            if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {

                startLocationUpdates()

                // Check if map is not null then get location
                if (map != null && !isPermissionGiven()) {
                    getLocation()
                }
            }
        }
    }

    /**
     * Uses Fragment.requestPermissions, so the answer comes back to this fragment's
     * onRequestPermissionsResult with code 50; nothing is asked when already granted or below API
     * 23.
     */
    private fun getLocation() {
        // ask for permission to use location
        if (ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            // if permission is denied then ask for permission
            requestPermissions(
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                locationPermissionCode
            )
        }
    }

    /**
     * ShowInfoFragment reads the kind from the "type" argument; the dialog is shown on the
     * activity's fragment manager under the tag "show_dialog".
     */
    private fun showInfoDialog(type: String) {
        val showInfoFragment = ShowInfoFragment()
        val bundle = Bundle().apply {
            putString("type", type)
        }
        showInfoFragment.arguments = bundle
        showInfoFragment.show(
            requireActivity().supportFragmentManager,
            "show_dialog"
        )
    }

    /**
     * The info icons open the dialog with a key for each service. The delivery card starts
     * ShopActivity, and the other three cards replace this screen through switchFragment. Unknown
     * ids and a null view do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivFirstInfo -> {
                showInfoDialog("city")
            }
            R.id.ivSecondInfo -> {
                showInfoDialog("delivery")
            }
            R.id.ivThirdInfo -> {
                showInfoDialog("courier")
            }
            R.id.ivForthInfo -> {
                showInfoDialog("intercity")
            }
            R.id.clDelivery -> {
                startActivity(Intent(requireActivity(), ShopActivity::class.java))
            }
            R.id.clCityRide -> {
                switchFragment(PassengerOrderFragment())
            }
            R.id.clIntercity -> {
                switchFragment(IntercityPassengerTabs.newInstance())
            }
            R.id.clCourier -> {
                switchFragment(CourierFragment.newInstance("", ""))
            }
        }
    }

    /**
     * Replaces the content of container_fragment in the activity's layout and adds the change to
     * the back stack, so Back returns to this screen; with no activity the chain does nothing.
     */
    private fun switchFragment(someFragment: Fragment) {
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
            R.anim.sliding_out_right,
            R.anim.sliding_in_left
        )?.replace(com.dev.taxi_inqar.R.id.container_fragment, someFragment)
            ?.addToBackStack("SelectedScreenFragment")
            ?.commit()
    }

    /**
     * The drawer is looked up in this fragment's own view and opened from the left; the result
     * always comes from super, so the home item is not marked as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Detaches the current callback so no fixes arrive while paused, and cancels the pending
     * updateTextTask run.
     */
    override fun onPause() {
        super.onPause()
        // Updates are re-requested in onResume once a request and callback have been set up
        // through showEnableLocationSetting or a permission result.
        if (null != locationCallback) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .removeLocationUpdates(locationCallback!!)
        }
        mainHandler.removeCallbacks(updateTextTask)
    }

    /**
     * On the first resume after view creation the request and callback are usually still null, so
     * nothing is registered here; updates then start through the settings check instead.
     */
    override fun onResume() {
        super.onResume()
        val request = mLocationRequest
        val callback = locationCallback
        if (request != null && callback != null && isPermissionGiven()) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .requestLocationUpdates(request, callback, Looper.myLooper())
        }
        mainHandler.post(updateTextTask)
    }
}
