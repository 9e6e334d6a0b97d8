/*
 * Click listener that copies the Awful button's current label into the review text view on every
 * click.
 */
package com.dev.taxi_inqar.ui.courier

import android.view.View
import android.widget.Button
import android.widget.TextView

class AwfulButtonClickListener(
    private val edDialogCompletedReview: TextView,
    private val btnAwful: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnAwful.text
    }
}
