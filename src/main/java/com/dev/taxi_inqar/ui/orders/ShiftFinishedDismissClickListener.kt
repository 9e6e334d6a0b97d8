/*
 * Closes the wrapped dialog on any click; the clicked view is not used.
 */
package com.dev.taxi_inqar.ui.orders

import android.app.Dialog
import android.view.View

class ShiftFinishedDismissClickListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
