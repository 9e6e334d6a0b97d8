/*
 * On click, copies the third label's current text into the shared reason holder and into the
 * review field.
 */
package com.dev.taxi_inqar.ui.orders

import android.view.View
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.internal.Ref

class ReasonThirdClickListener(
    private val reason: Ref.ObjectRef<String>,
    tvFirst: TextView,
    private val edDialogCompletedReview: EditText,
    private val tvThird: TextView
) : View.OnClickListener {

    override fun onClick(view: View?) {
        reason.element = tvThird.text.toString()
        // Replaces anything already typed in the review field with the chosen reason.
        edDialogCompletedReview.setText(tvThird.text.toString())
    }
}
