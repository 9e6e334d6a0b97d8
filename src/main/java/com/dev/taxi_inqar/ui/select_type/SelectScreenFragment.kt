/*
 * A service-selection home screen: it takes over the host activity's toolbar and navigation
 * drawer, hosts a Google map as a child fragment, and routes taps on four service tiles and four
 * info icons to other screens or an info dialog. Location flows from onViewCreated, which asks for
 * fine-location permission and checks device settings, to onStart and the settings success path,
 * which call startLocationUpdates. That method stores the shared mLocationRequest and then calls
 * registerLocationListner, which stores locationCallback and subscribes the fused provider, and
 * each fix recentres the map. onPause unsubscribes and nulls locationCallback so that onStart
 * subscribes again. An active passenger order observed from OrdersViewModel can send the user
 * straight to the city-ride screen.
 */
package com.dev.taxi_inqar.ui.select_type

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.ui.intercity.passenger.IntercityPassengerTabs
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import kotlinx.android.synthetic.main.fragment_start_screen.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements OnMapReadyCallback so it can be passed to getMapAsync, and View.OnClickListener so
 * one onClick serves every tile and icon registered at the end of onViewCreated.
 */
class SelectScreenFragment : Fragment(), OnMapReadyCallback, View.OnClickListener {

    companion object {
        fun newInstance(): SelectScreenFragment {
            return SelectScreenFragment()
        }

        /**
         * Request code passed to startResolutionForResult when the settings check fails with a
         * resolvable error and a system dialog is shown.
         */
        const val LOCATION_SETTING_REQUEST = 999
    }

    /**
     * Set by registerLocationListner and cleared in onPause. onStart treats null as the signal to
     * start updates again, and the settings success path removes the current callback before
     * starting new updates.
     */
    var locationCallback: LocationCallback? = null

    private val model: OrdersViewModel by viewModel()
    private var map: GoogleMap? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Shared request, replaced on every startLocationUpdates call and read by
     * registerLocationListner when it subscribes.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * Desired interval of 10 × 1000 = 10,000 ms. FASTEST_INTERVAL caps delivery at one update per
     * 2,000 ms.
     */
    private val UPDATE_INTERVAL = (10 * 1000).toLong()
    private val FASTEST_INTERVAL: Long = 2000
    /**
     * Used by both the activity-level request in requestPermissions and the fragment-level one in
     * getLocation. onRequestPermissionsResult matches on it.
     */
    private val locationPermissionCode = 50

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        // The minimum zoom equals the starting zoom of 5, so the user cannot zoom out past the
        // initial view.
        map?.setMinZoomPreference(5F)
        map?.isBuildingsEnabled = true
        map?.uiSettings
        map?.projection
        val startSearchPosition = LatLng(49.76306921, 73.13562004)
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                startSearchPosition,
                5F
            )
        )

        // The my-location layer is turned on only if permission is already held. Otherwise
        // onRequestPermissionsResult turns it on once permission is granted.
        if (isPermissionGiven())
            map?.isMyLocationEnabled = true
    }

    /**
     * Info icons open ShowInfoFragment with a type key. Tiles replace this screen in the activity
     * container, except delivery, which starts ShopActivity. A null view or an unknown id does
     * nothing.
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
            R.id.clCityRide -> {
                // Same arguments as the active-order redirect in onViewCreated.
                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
            }
            R.id.clIntercity -> {
                switchFragment(IntercityPassengerTabs.newInstance())
            }
            R.id.clDelivery -> {
                startActivity(Intent(activity!!, ShopActivity::class.java))
            }
            R.id.clCourier -> {
                switchFragment(CourierFragment.newInstance("", ""))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar, drawer, back arrow and title belong to the host activity's layout, and the
        // casts require the host to be an AppCompatActivity. Hiding the arrow and title and
        // setting the toolbar title present this as a top-level screen.
        val toolbar: Toolbar? = (activity as AppCompatActivity).findViewById(R.id.toolbarMain)
        val drawerLayout: DrawerLayout =
            (activity as AppCompatActivity).findViewById(R.id.drawer_layout)
        val backBtn: ImageView = (activity as AppCompatActivity).findViewById(R.id.arrowBack)
        val tvTitle: TextView = (activity as AppCompatActivity).findViewById(R.id.tvTitle)
        backBtn.visibility = View.GONE
        tvTitle.visibility = View.GONE
        toolbar?.title = getString(R.string.choose_type_of_service)

        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // Ties the drawer to the toolbar's navigation icon. It is kept in drawerToggle so
        // onDestroyView can detach it; otherwise each recreated view would add another listener to
        // the activity's drawer.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            activity!!,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerLayout.addDrawerListener(toggle)
        drawerToggle = toggle

        // Aligns the icon with the drawer's current open or closed state.
        toggle.syncState()

        // After recreation the child manager may already hold the map fragment, so a new one is
        // created only when none is found, which keeps two maps from stacking.
        var mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        if (mapFragment == null) {
            val fm: FragmentManager = childFragmentManager
            val ft: FragmentTransaction = fm.beginTransaction()
            mapFragment = SupportMapFragment.newInstance()
            ft.replace(R.id.map, mapFragment).commit()
        }
        // The map stays null until onMapReady runs, so location fixes that arrive earlier move
        // nothing because of the map?. calls.
        mapFragment?.getMapAsync(this)
        // Both run on every view creation. getLocation asks for permission if it is missing, and
        // showEnableLocationSetting checks the device's location settings.
        getLocation()
        showEnableLocationSetting()

        // Starts a fetch whose result arrives through activePassengerOrder below.
        model.getActivePassengerOrder("driverLocation")
        // The observer is bound to the fragment view's lifecycle, so it is removed when the view
        // is destroyed.
        model.activePassengerOrder.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it != null) {
                when {
                    // Only orders of type 1 with a status in {1, 2, 4, 5, 9, 10, 12} redirect. For
                    // example, type 1 with status 3 stays here, and type 2 with any status stays.
                    // Each redirect pushes HomeFragment onto the back stack.
                    it.type?.toInt() == 1 -> {
                        when {
                            it.status == 1 -> {
                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 2 -> {

                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 4 -> {

                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 5 -> {
                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 9 -> {
                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 10 -> {
                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }

                            it.status == 12 -> {
                                switchFragment(HomeFragment.newInstance(false, false, "", "", "", "", ""))
                            }
                        }

                    }
                }
            }
        })

        requireView().ivFirstInfo.setOnClickListener(this)
        requireView().ivSecondInfo.setOnClickListener(this)
        requireView().ivThirdInfo.setOnClickListener(this)
        requireView().ivForthInfo.setOnClickListener(this)
        requireView().clDelivery.setOnClickListener(this)
        requireView().clCityRide.setOnClickListener(this)
        requireView().clCourier.setOnClickListener(this)
        requireView().clIntercity.setOnClickListener(this)
    }

    /**
     * Returns true when permission is held. Otherwise it fires a permission request as a side
     * effect and returns false, so the caller skips its work this time.
     */
    private fun checkPermission(): Boolean {
        val permission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        requestPermissions()
        return false
    }


    /**
     * Requests through the activity, whereas getLocation uses the fragment's own
     * requestPermissions.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            activity!!,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            locationPermissionCode
        )
    }

    /**
     * Acts only when grantResults reports a grant. registerLocationListner checks the permission again, and updates
     * are requested only if it is granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == locationPermissionCode) {
            // A dismissed dialog can yield empty arrays, so both sizes are checked before index 0
            // is read and nothing happens in that case.
            if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION &&
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                registerLocationListner()
                // If the map is not ready yet, onMapReady enables the layer itself because it
                // checks permission again.
                if (map != null) {
                    if (isPermissionGiven()) {
                        map!!.isMyLocationEnabled = true
                    } else {
                        getLocation()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Removing updates here stops fixes while paused, and nulling the field lets onStart
        // subscribe again.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(activity!!)
                .removeLocationUpdates(locationCallback)
            locationCallback = null
        }
    }

    override fun onStart() {
        super.onStart()

        // On the first start this runs after onViewCreated, and showEnableLocationSetting may call
        // startLocationUpdates again when its check succeeds.
        if (locationCallback == null)
            startLocationUpdates()
    }

    override fun onDestroyView() {
        // The toggle is detached before super because the activity's drawer outlives this view.
        drawerToggle?.let {
            activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.removeDrawerListener(it)
        }
        drawerToggle = null
        super.onDestroyView()
    }

    /**
     * Builds a one-off high-accuracy request only for the settings check. If the check succeeds
     * and location is present, any existing callback is removed before startLocationUpdates
     * registers a new one, so repeated successes do not stack subscriptions through this path.
     */
    fun showEnableLocationSetting() {
        val mLocationRequest: LocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val mLocationSettingsRequestBuilder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val mPendingResult =
            LocationServices.getSettingsClient(activity!!)
                .checkLocationSettings(mLocationSettingsRequestBuilder.build())

        mPendingResult.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                // The task can finish after the fragment is detached, and activity!! would then
                // throw, so the method returns early.
                if (activity == null) return
                val locationSettingsStates: LocationSettingsStates =
                    locationSettingsResponse.getLocationSettingsStates()
                if (locationSettingsStates.isLocationPresent) {
                    if (mLocationRequest == null) {
                        startLocationUpdates()
                    } else {
                        if (locationCallback != null) {
                            LocationServices.getFusedLocationProviderClient(activity!!)
                                .removeLocationUpdates(locationCallback)
                        }
                        startLocationUpdates()
                    }
                }
            }
        })

        mPendingResult.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                if (activity == null) return
                // Only a resolvable failure can be fixed through a system dialog. Other failures
                // are ignored, and if the dialog cannot be launched nothing further happens.
                if (e is ResolvableApiException) {
                    try {
                        e.startResolutionForResult(activity!!, LOCATION_SETTING_REQUEST)
                    } catch (sendEx: IntentSender.SendIntentException) {
                    }
                }
            }
        })
    }

    private fun registerLocationListner() {
        // locationCallback is assigned whether or not the request below goes through.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // location is received
                if (locationResult != null && locationResult.lastLocation != null) {
                    onLocationChanged(locationResult.lastLocation)
                }
            }
        }

        // Updates are requested only on API 23+ and only once permission is granted.
        if (Build.VERSION.SDK_INT >= 23 && checkPermission()) {
            // Updates are delivered on the caller's looper. The callers shown run on the main
            // thread, from lifecycle methods, the permission result and Task listeners.
            LocationServices.getFusedLocationProviderClient(activity!!).requestLocationUpdates(
                mLocationRequest,
                locationCallback,
                Looper.myLooper()
            )
        }
    }

    /**
     * Builds a fresh request with a 10 s desired interval and a 2 s fastest interval. It must
     * store the request in the field before registerLocationListner runs, because that method
     * reads it.
     */
    fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        if (mLocationRequest != null) {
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
        settingsClient?.checkLocationSettings(locationSettingsRequest)
        registerLocationListner()
    }

    private fun onLocationChanged(location: Location) {
        // New location has now been determined
        val msg = "Updated Location: " +
                location?.latitude?.toString() + " , " +
                location?.longitude?.toString()
        Log.d("onLocationChanged", msg)

        val latitude: Double = location.latitude
        val longitude: Double = location.longitude
        val currentLocation = LatLng(latitude, longitude)
        // Each fix clears every marker and overlay, then jumps the camera without animation to
        // zoom 16 centred on the fix. With a fix about every 10 s, the view recentres that often
        // even if the user has panned away.
        map?.clear()
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16.0F))
    }

    private fun getLocation() {
        // Asks only when permission is missing and the API level is 23 or higher; below 23 the
        // condition is false and nothing is requested. The result comes back to this fragment's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23
        )
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                locationPermissionCode
            )
    }

    /**
     * Same check as checkPermission but with no request as a side effect, so it can be called
     * freely from onMapReady.
     */
    private fun isPermissionGiven(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!.applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * ShowInfoFragment receives the "type" argument; callers pass "city", "delivery", "courier" or
     * "intercity".
     */
    private fun showInfoDialog(type: String) {
        val infoFragment = ShowInfoFragment()
        val bundle = Bundle()
        bundle.putString("type", type)

        infoFragment.arguments = bundle
        infoFragment.show(activity!!.supportFragmentManager, "show_dialog")
    }

    private fun switchFragment(fragment: Fragment) {
        // Replaces container_fragment in the activity and adds a back stack entry, so Back returns
        // to this selection screen. The chain does nothing when activity is null.
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)?.replace(
            R.id.container_fragment,
            fragment
        )?.addToBackStack("SelectedScreenFragment")?.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item opens the drawer from the left edge. The super result is returned, so this
        // method does not mark the item as consumed.
        when (item.itemId) {
            android.R.id.home -> {
                val drawerLayout = requireView().findViewById<DrawerLayout>(R.id.drawer_layout)
                drawerLayout!!.openDrawer(Gravity.LEFT)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
