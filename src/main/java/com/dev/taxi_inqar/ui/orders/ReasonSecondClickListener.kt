/*
 * On click, copies the second label's current text into the shared reason holder and into the
 * review field.
 */
package com.dev.taxi_inqar.ui.orders

import android.view.View
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.internal.Ref

class ReasonSecondClickListener(
    private val reason: Ref.ObjectRef<String>,
    tvFirst: TextView,
    private val edDialogCompletedReview: EditText,
    private val tvSecond: TextView
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The text is read at click time, so later changes to the label are picked up.
        reason.element = tvSecond.text.toString()
        edDialogCompletedReview.setText(tvSecond.text.toString())
    }
}
