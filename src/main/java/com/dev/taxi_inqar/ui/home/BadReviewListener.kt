/*
 * Copies btnBad's label into edDialogCompletedReview on every click, replacing the earlier text;
 * the clicked view is ignored.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class BadReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnBad: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnBad.text
    }

}
