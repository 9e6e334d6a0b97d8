package com.dev.taxi_inqar.ride

import android.Manifest
import android.app.Dialog
import android.location.Address
import android.location.Geocoder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.Backend
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.call
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.waitFor
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzn
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.internal.maps.zze
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

fun asDriver(method: String, path: String, vararg form: Pair<String, Any>) = call("token-driver", method, path, *form)

/** A fresh backend, with the seeded passenger signed in and the location allowed, as the ride screens start. */
fun startAsPassenger(): Backend = Backend.start().also {
    signIn(it.db.users[0])
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
}

/** The shown dialog holding [id]; other dialogs (the news) may show over or under it. */
fun dialogWith(id: Int): Dialog {
    waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
    return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
}

/** The program's start for a signed-in passenger: MainActivity with the service choice. */
fun startMain(): FragmentActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { activity.screen?.view != null }
    return activity
}

inline fun <reified T : Fragment> FragmentActivity.waitForScreen(): T {
    waitFor { screen is T && screen!!.view != null }
    return screen as T
}

private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            java.lang.Float.TYPE -> 0f
            java.lang.Integer.TYPE -> 0
            else -> null
        }
    } as T

/**
 * The map the device draws, as far as the screens use it: the camera, its idle callback and the
 * markers. Play
 * services can't draw it here, so a test hands this one to onMapReady as the device would.
 */
class DeviceMap {
    var target = LatLng(0.0, 0.0)
    private var idle: zzn? = null
    val markers = mutableListOf<MarkerOptions>()
    val map: GoogleMap

    init {
        CameraUpdateFactory.zza(proxy<ICameraUpdateFactoryDelegate> { _, args -> ObjectWrapper.wrap(args.firstOrNull() ?: 0) })
        BitmapDescriptorFactory.zza(proxy<zze> { _, args -> ObjectWrapper.wrap(args.firstOrNull() ?: 0) })
        val ui = proxy<IUiSettingsDelegate> { _, _ -> null }
        map = GoogleMap(proxy<IGoogleMapDelegate> { name, args ->
            when (name) {
                "moveCamera", "animateCamera" -> {
                    when (val update = ObjectWrapper.unwrap<Any>(args[0] as IObjectWrapper)) {
                        is LatLng -> target = update
                        is CameraPosition -> target = update.target
                    }
                    null
                }
                "getCameraPosition" -> CameraPosition(target, 16f, 0f, 0f)
                "getUiSettings" -> ui
                "setOnCameraIdleListener" -> { idle = args[0] as zzn?; null }
                "addMarker" -> { markers.add(args[0] as MarkerOptions); null }
                else -> null
            }
        })
    }

    /** The user pans the map to [lat], [lng] and lets go. */
    fun panTo(lat: Double, lng: Double) {
        target = LatLng(lat, lng)
        idle!!.onCameraIdle()
    }
}

/** The device's geocoder: it answers every lookup with [addresses]. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses
}
