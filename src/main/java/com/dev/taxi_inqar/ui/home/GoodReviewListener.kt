/*
 * Copies btnGood's label into edDialogCompletedReview whenever clicked, replacing any earlier
 * text; which view fired does not matter.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class GoodReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnGood: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnGood.text
    }

}
