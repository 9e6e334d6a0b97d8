/*
 * Closes the wrapped dialog on any click, whichever view was clicked.
 */
package com.dev.taxi_inqar.ui.orders

import android.app.Dialog
import android.view.View

class DismissClickListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
