/*
 * On click, copies the first label's current text into the shared reason holder and into the
 * review field.
 */
package com.dev.taxi_inqar.ui.orders

import android.view.View
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.internal.Ref

class ReasonFirstClickListener(
    private val reason: Ref.ObjectRef<String>,
    private val tvFirst: TextView,
    private val edDialogCompletedReview: EditText
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Writing element lets every holder of this same Ref read the chosen reason later.
        reason.element = tvFirst.text.toString()
        edDialogCompletedReview.setText(tvFirst.text.toString())
    }
}
