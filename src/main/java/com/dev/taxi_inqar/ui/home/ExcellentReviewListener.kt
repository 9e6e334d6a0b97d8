/*
 * On each click, copies btnExcellent's current label into edDialogCompletedReview, overwriting
 * what was there; the view argument is not used.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class ExcellentReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnExcellent: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnExcellent.text
    }
}
