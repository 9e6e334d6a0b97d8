/*
 * Stateless helpers for the map screens: one opens the address suggestion dialog, and the rest
 * check or request the fine location permission. The request methods only ask. The user's answer
 * arrives later in the calling activity's onRequestPermissionsResult, with request code 50 from
 * both checkPermission and getLocation.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.dev.taxi_inqar.ui.to_gis.search_by_address.AddressSuggestionFragment

object MapHelper {

    /**
     * Passes from and currentValue to AddressSuggestionFragment as the arguments "from" and
     * "currentValue", then shows it as a dialog under the tag "search_dialog".
     */
    fun showAddressSearchDialog(fragmentManager: FragmentManager, from: Boolean, currentValue: String = "") {
        val addressFragment = AddressSuggestionFragment()
        val bundle = Bundle()
        bundle.putBoolean("from", from)
        bundle.putString("currentValue", currentValue)
        addressFragment.arguments = bundle
        addressFragment.show(fragmentManager, "search_dialog")
    }


    /**
     * Only checks and never prompts; it reads through the application context, so any Context may
     * be passed.
     */
    fun isPermissionGiven(context: Context): Boolean {
        return (ContextCompat.checkSelfPermission(context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Requests the permission only when it is missing and the device runs API 23 or later; it
     * returns nothing and reads no location itself.
     */
    fun getLocation(context: Activity) {
        if (ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(context, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 50)
                return
            }
        }
    }

    /**
     * Returns true when the permission is granted; otherwise it starts the request and returns
     * false at once, before the user answers.
     */
    public fun checkPermission(context: Activity): Boolean {
        return if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions(context)
            false
        }
    }

    private fun requestPermissions(context: Activity) {
        ActivityCompat.requestPermissions(
            context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            50
        )
    }

}
