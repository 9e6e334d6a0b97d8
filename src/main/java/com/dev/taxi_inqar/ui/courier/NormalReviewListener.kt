package com.dev.taxi_inqar.ui.courier

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class NormalReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnNormal: Button,
) : View.OnClickListener {

    /**
     * Copies this button's label into the review field, replacing any earlier text.
     */
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnNormal.text
    }
}
