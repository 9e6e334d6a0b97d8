/*
 * Restarts location updates on a HomeFragment after a location settings check succeeds. It acts
 * only when the response reports location as present. If a LocationRequest was given and the
 * fragment already has a locationCallback, that callback is first removed from the fused location
 * client, and then startLocationUpdates runs.
 */
package com.dev.taxi_inqar.ui.home

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSettingsSuccessListener<TResult>(
    private val locationRequest: LocationRequest?,
    private val fragment: HomeFragment
) : OnSuccessListener<LocationSettingsResponse> {
    override fun onSuccess(it: LocationSettingsResponse) {
        val locationSettingsStates = it.locationSettingsStates
        // Only a true value goes on. Otherwise the listener does nothing.
        if (locationSettingsStates.isLocationPresent==true){
            if (locationRequest == null){
                fragment.startLocationUpdates()
            }else{
                val locationCallback = fragment.locationCallback
                if (locationCallback != null){
                    // Needs the fragment to be attached, because activity!! throws when it is
                    // null.
                    val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
                        fragment.activity!!
                    )
                    fusedLocationProviderClient.removeLocationUpdates(locationCallback)
                }
                fragment.startLocationUpdates()
            }
         }


    }
}
