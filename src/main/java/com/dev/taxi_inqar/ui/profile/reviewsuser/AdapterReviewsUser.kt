/*
 * Shows a list of reviews in a RecyclerView, one item_review row each, with the date, the driver's
 * name and avatar, the rating and an optional comment. setData swaps in a whole new list and
 * redraws the rows. Each holder's click listener reads from the same items list, so a tap passes
 * the Review now at that row to onItemClick.
 */
package com.dev.taxi_inqar.ui.profile.reviewsuser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.reviews.Review
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import kotlinx.android.synthetic.main.item_review.view.*

class AdapterReviewsUser : RecyclerView.Adapter<AdapterReviewsUser.AdapteReviewHolder>() {

    // setData replaces this list; assigning it directly does not refresh the rows.
    var items: List<Review> = listOf()
    // This is optional; when it is null, taps on a row do nothing.
    var onItemClick: ((Review) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapteReviewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_review, parent, false)
        return AdapteReviewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: List<Review>) {
        items = list
        // This rebinds every row with no diffing, which fits how the list is always replaced as a
        // whole.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AdapteReviewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        val progressDrawable = getProgressDrawable(context)

        val date = item.created_at
        if (!date.isNullOrEmpty()) {
            // Only the first ten characters of created_at are shown.
            holder.itemView.tvDate.text = date.substring(0, 10)
        }

        holder.itemView.tvName.text = item.infoAboutDriver.fio
        holder.itemView.cIUserImage.loadImage(item.infoAboutDriver.avatar, progressDrawable)

        // A rating of 0 clears the bar.
        if (item.rating_for_passenger != 0) {
            holder.itemView.ratingBar.apply {
                rating = item.rating_for_passenger.toFloat()
            }
        } else {
            holder.itemView.ratingBar.rating = 0f
        }

        val comment = item.comment_for_passenger
        if (!comment.isNullOrEmpty()) {
            holder.itemView.tvComment.text = item.comment_for_passenger
            // Visibility is set on both branches because rows are recycled, so a row that hid its
            // comment must show it again.
            holder.itemView.tvComment.visibility = View.VISIBLE
        } else {
            holder.itemView.tvComment.visibility = View.GONE
        }
    }

    inner class AdapteReviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read when the tap happens, not when the holder is created, so it
                // points at the row's current entry in items.
                onItemClick?.invoke(items[adapterPosition])
            }
        }
    }

}
