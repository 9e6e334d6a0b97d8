/*
 * On a click from any view it is attached to, closes the given dialog.
 */
package com.dev.taxi_inqar.ui.courier

import android.app.Dialog
import android.view.View

internal class DismissClickListener(
    private val dialog: Dialog,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
