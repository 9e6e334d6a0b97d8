/*
 * Lists a passenger's intercity history entries, each bound from its nested ride: route, price,
 * date and time, an optional comment, the creator's extraName and avatar. Clicks come only from
 * the ivOption icon, which reports both the entry and its position, and removeAt then drops a row
 * by index. setData replaces the whole list.
 */
package com.dev.taxi_inqar.ui.intercity.passenger.passengerhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistoryItem
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import java.util.ArrayList

class AdapterPassengerHistoryIntercity :
    RecyclerView.Adapter<AdapterPassengerHistoryIntercity.AdapterPassengerHistoryIntercityHolder>() {

    var items = emptyList<IntercityHistoryItem>()
    /**
     * The position is passed along so a handler can later call removeAt with the same index.
     */
    var onItemClick: ((IntercityHistoryItem, Int) -> Unit)? = null

    inner class AdapterPassengerHistoryIntercityHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {

            // The listener is attached once per holder, and the position is read at click time, so
            // it stays correct after rows shift.
            itemView.findViewById<ImageView>(R.id.ivOption).setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(items[position], position)
                }
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdapterPassengerHistoryIntercityHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_intercity_history, parent, false)
        return AdapterPassengerHistoryIntercityHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: ArrayList<IntercityHistoryItem>) {
        this.items = list
        notifyDataSetChanged()
    }

/**
 * filterIndexed builds a new list without the entry at that index, leaving the earlier list
 * untouched. An index outside 0 until size removes nothing, but every notify call still runs.
 */
fun removeAt(position: Int){
    items = items.filterIndexed { index, _ -> index != position }
    notifyItemRemoved(position)
    notifyItemRangeChanged(position, items.size)
    notifyDataSetChanged()
}

    override fun onBindViewHolder(holder: AdapterPassengerHistoryIntercityHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        val circularProgressDrawable = getProgressDrawable(context)

        holder.itemView.findViewById<TextView>(R.id.tvAddress).text = item.ride.location_from+"-"+item.ride.location_to
        holder.itemView.findViewById<TextView>(R.id.tvPriceTxt).text = item.ride.price+" ₸"
        // The same 16-character layout is needed here: characters 0–9 become the date and 11–15
        // the time. A null date sets neither view.
        item.ride.date_start?.let {
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = it.substring(0,10)
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = it.substring(11,16)
        }

        // Null and "" both hide the comment and clear its text.
        if(!item.ride.comment.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvComment).text = item.ride.comment
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvComment).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvComment).text = ""
        }
        holder.itemView.findViewById<TextView>(R.id.tvDriverName).text = item.ride.creatorInfo.extraName

        holder.itemView.findViewById<ImageView>(R.id.profile_image).loadImage(item.ride.creatorInfo.avatarUrl,circularProgressDrawable)
    }




}
