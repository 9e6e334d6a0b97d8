/*
 * Returns the given fragment's activity at each call, which is null whenever the fragment is not
 * attached to one.
 */
package com.dev.taxi_inqar.ui.orders

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class OrdersFragmentSharedActivity3(private val fragment: Fragment) : Function0<FragmentActivity?> {
    override operator fun invoke(): FragmentActivity? {
        return fragment.getActivity()
    }
}
