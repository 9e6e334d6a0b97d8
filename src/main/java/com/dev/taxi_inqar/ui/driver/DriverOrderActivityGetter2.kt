/*
 * Wraps a fragment as a no-argument function that returns the fragment's current host activity, or
 * null while the fragment is not attached.
 */
package com.dev.taxi_inqar.ui.driver

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class DriverOrderActivityGetter2(private val fragment: Fragment) : Function0<FragmentActivity?> {
	override operator fun invoke(): FragmentActivity? = fragment.activity
}
