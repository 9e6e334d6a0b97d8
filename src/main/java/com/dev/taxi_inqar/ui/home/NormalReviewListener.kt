/*
 * On each click, puts btnNormal's label into edDialogCompletedReview, replacing any previous text;
 * the clicked view is ignored.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class NormalReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnNormal: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnNormal.text
    }

}
