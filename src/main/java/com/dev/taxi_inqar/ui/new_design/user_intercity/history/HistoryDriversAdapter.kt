/*
 * Binds the user's intercity trip history entries (Data) to item_history_drivers rows in a
 * RecyclerView. setData swaps in the caller's list and redraws everything, while clear empties the
 * current list and reports its old range as removed. Each bind loads the creator's avatar with a
 * progress placeholder and shows the comment block only for a non-empty comment. It also writes
 * the price followed by the tenge string. A row tap passes the entry at the holder's current
 * position to onItemClick.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory.Data
import com.dev.taxi_inqar.util.TimeDateUtil
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import kotlinx.android.synthetic.main.item_history_drivers.view.*

class HistoryDriversAdapter: RecyclerView.Adapter<HistoryDriversAdapter.ViewHolder>() {

    var listItems = mutableListOf<Data>()
    var onItemClick: ((Data) -> Unit)? = null

    fun clear() {
        // The size is read first because after clear() it is 0, and the removal notice would then
        // cover no rows.
        val size = listItems.size
        listItems.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun setData(list: MutableList<Data>) {
        // The caller's list object itself is kept, so later edits the caller makes to it reach the
        // screen only after another notify call.
        this.listItems = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_drivers, parent, false))
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listItem = listItems[position]
        val progressDrawable = getProgressDrawable(holder.itemView.context)
        holder.itemView.ivDriverImage.loadImage(listItem.creator.avatar, progressDrawable)
        if (listItem.comment != null && listItem.comment != "") {
            holder.itemView.clComment.visibility = View.VISIBLE
            holder.itemView.tvSomeComment.text = listItem.comment
        } else {
            holder.itemView.clComment.visibility = View.GONE
        }
        holder.itemView.tvNameOfDriver.text = listItem.creator.fio
        holder.itemView.tvRatingOfDriver.text = listItem.creator.userRating.toString()
        holder.itemView.tvPriceOfDriver.text = listItem.price.toString() + " " + holder.itemView.context.getString(R.string.tenge)
        holder.itemView.tvDateOfTrip.text = TimeDateUtil.getDate(listItem.date_start)
        holder.itemView.tvAddressFromCity.text = listItem.location_from
        holder.itemView.tvAddressToCity.text = listItem.location_to
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener {
                // A tap can arrive while the row is being removed, when the position is
                // NO_POSITION (-1), and indexing with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(listItems[adapterPosition])
            }
        }

    }

}
