/*
 * Copies btnTolerantly's label into edDialogCompletedReview on every click, overwriting the
 * earlier text; the clicked view is not used.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

internal class TolerantlyReviewListener(
    private val edDialogCompletedReview: TextView,
    private val btnTolerantly: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnTolerantly.text
    }

    }
