/*
 * Dismisses the given dialog on any click, whichever view triggered it.
 */
package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.view.View

internal class RideNotAvailableClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
