/*
 * Click listener that dismisses the dialog it was built with when the view it is set on is
 * clicked.
 */
package com.dev.taxi_inqar.ui.driver

import android.app.Dialog
import android.view.View

internal class DriverOrderSosDismissListener(private val dialog: Dialog) : View.OnClickListener {
	override fun onClick(v: View?) {
		dialog.dismiss()
	}
}
