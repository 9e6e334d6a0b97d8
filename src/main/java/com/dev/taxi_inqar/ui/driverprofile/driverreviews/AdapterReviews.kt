/*
 * Binds a list of Review objects to item_review rows in a RecyclerView and reports row taps
 * through a callback. setData replaces the whole list and redraws every row. A click looks up the
 * review at the holder's current position and passes it to onItemClick. Binding fills the date,
 * name, rating, comment and avatar, and uses a fallback when a value is missing.
 */
package com.dev.taxi_inqar.ui.driverprofile.driverreviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.reviews.Review
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import kotlinx.android.synthetic.main.item_review.view.*

class AdapterReviews : RecyclerView.Adapter<AdapterReviews.AdapteReviewHolder>() {
    // Optional tap handler; while it is null, clicks do nothing.
    var onItemClick: ((Review) -> Unit)? = null
    var items = listOf<Review>()

    // Swaps in the new list and redraws every row, since no diff is computed.
    fun setData(list: List<Review>) {
        this.items = list
        notifyDataSetChanged()
    }


    inner class AdapteReviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // Looks up the review by the holder's current adapter position, so a click after
                // setData reads from the new list.
                onItemClick?.invoke(items[adapterPosition])
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapteReviewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false)
        return AdapteReviewHolder(v)
    }

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: AdapteReviewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        val circularProgressDrawable = getProgressDrawable(context)
        // set date
        item.created_at?.takeIf { it.isNotEmpty() }?.let {
            // Keeps only the first ten characters of the timestamp; a null or blank value clears
            // the text so a recycled row shows no stale date.
            holder.itemView.tvDate.text = it.substring(0, 10)
        } ?: run {
            holder.itemView.tvDate.text = ""
        }
        // set name
        holder.itemView.tvName.text = item.infoAboutPassenger.fio
        // set rating bar
        item.rating_for_driver.takeIf { it != 0 }?.let {
            holder.itemView.ratingBar.rating = item.rating_for_driver.toFloat()
        } ?: run {
            holder.itemView.ratingBar.rating = 0f
        }

        // set comment
        item.comment_for_driver.takeIf { !it.isNullOrEmpty() }?.let {
            holder.itemView.tvComment.visibility = View.VISIBLE
            holder.itemView.tvComment.text = item.comment_for_driver
        } ?: run {
            holder.itemView.tvComment.visibility = View.GONE
        }


        holder.itemView.cIUserImage.loadImage(
            item.infoAboutPassenger.avatar,
            circularProgressDrawable
        )
    }


}
