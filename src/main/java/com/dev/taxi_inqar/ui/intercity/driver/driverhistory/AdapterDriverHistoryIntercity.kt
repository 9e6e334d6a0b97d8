/*
 * Shows a driver's intercity ride history in a RecyclerView, one row per IntercityHistoryItem. The
 * host either replaces the whole list through setData or drops one row through removeAt.
 * onBindViewHolder fills each row from the item's ride: route, price, date, time, comment, creator
 * name and avatar. Taps on a row's option icon go out through onItemClick with the item and its
 * current position, so the host decides what to do with them.
 */
package com.dev.taxi_inqar.ui.intercity.driver.driverhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistoryItem
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import kotlinx.android.synthetic.main.item_intercity_history.view.*

class AdapterDriverHistoryIntercity : RecyclerView.Adapter<AdapterDriverHistoryIntercity.AdapterDriverHistoryIntercityHolder>() {

    // Each change assigns a new list here instead of changing the old one in place, so every
    // holder reads from the current list.
    var items: List<IntercityHistoryItem> = emptyList()
    // The host sets this; while it is null, taps on the option icon do nothing.
    var onItemClick: ((IntercityHistoryItem, position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDriverHistoryIntercityHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_intercity_history, parent, false)
        return AdapterDriverHistoryIntercityHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: ArrayList<IntercityHistoryItem>) {
        this.items = list
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        // Builds a copy without the given index; a position outside the list leaves the contents
        // unchanged.
        items = items.filterIndexed { index, _ -> index != position }
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, items.size)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: AdapterDriverHistoryIntercityHolder, position: Int) {

        val item = items[position]
        // A new placeholder drawable is made on every bind and is shown while the avatar loads.
        val circularProgressDrawable = getProgressDrawable(holder.itemView.context)

        item?.let {
            holder.itemView.tvAddress.text = item.ride.location_from + "-" + item.ride.location_to
            holder.itemView.tvPriceTxt.text = item.ride.price.toString() + " ₸"
            // date_start holds "yyyy-MM-dd HH:mm..." – split into date and time parts
            item.ride.date_start?.let {
                // Characters at indices 0 to 9 give the date; indices 11 to 15 give the time,
                // skipping the separator at index 10.
                holder.itemView.tvDate.text = it.substring(0, 10)
                holder.itemView.tvTime.text = it.substring(11, 16)
            } ?: run {
                // Holders are recycled, so without this clearing a ride with no date would keep a
                // previous row's date and time.
                holder.itemView.tvDate.text = ""
                holder.itemView.tvTime.text = ""
            }
            item.ride.comment?.let {
                // Shown when the ride has a comment; a null comment hides the recycled view's text.
                holder.itemView.tvComment.visibility = View.VISIBLE
                holder.itemView.tvComment.text = item.ride.comment
            } ?: run {
                holder.itemView.tvComment.visibility = View.GONE
            }
        }
        holder.itemView.tvDriverName.text = item.ride.creatorInfo.extraName
        holder.itemView.profile_image.loadImage(
            item.ride.creatorInfo.avatarUrl,
            circularProgressDrawable
        )

    }

    inner class AdapterDriverHistoryIntercityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.ivOption.setOnClickListener {
                // adapterPosition is NO_POSITION once the holder's item has been removed or the
                // holder is detached, so this check keeps a -1 index out of items.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition], adapterPosition)
            }
        }

    }

}
