/*
 * On click, copies the given button's label into the review text view, replacing its previous
 * text.
 */
package com.dev.taxi_inqar.ui.home

import android.view.View
import android.widget.Button
import android.widget.TextView

class ReviewTextClickListener(private val edDialogCompletedReview: TextView, private val btnAwful:Button) :View.OnClickListener {

    override fun onClick(v: View?) {
        edDialogCompletedReview.text = btnAwful.text
    }
}
