/*
 * On a click, puts the bad-review button's label into the review text field. The clicked view is
 * ignored.
 */
package com.dev.taxi_inqar.ui.courier

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class BadReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnBad: Button,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnBad.text
    }
}
