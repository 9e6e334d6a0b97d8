/*
 * Shows intercity orders as a RecyclerView list. Each row has the route, the price, an optional
 * comment, the creator's name and avatar, and a start date and time cut from date_start. setData
 * swaps in the list and rebinds every row. Tapping a row sends the order at the holder's current
 * position to onItemClick.
 */
package com.dev.taxi_inqar.ui.intercity.passenger.driverlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

class AdapterIntercityDriverList  :
    RecyclerView.Adapter<AdapterIntercityDriverList.AdapterIntercityDriverListHolder>() {

    /**
     * Each index here matches an adapter position, so binding and click lookups both index into it
     * directly.
     */
    var items = emptyList<CreateOrderIntercity>()
    var onItemClick: ((CreateOrderIntercity) -> Unit)? = null

    inner class AdapterIntercityDriverListHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or laid out, so
                // this check keeps items from being read at -1.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition])
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdapterIntercityDriverListHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_intercity_pass_driver_list, parent, false)
        return AdapterIntercityDriverListHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The caller's list is stored as-is and every visible row is rebound.
     */
    fun setData(list: List<CreateOrderIntercity>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AdapterIntercityDriverListHolder, position: Int) {
        val localData = LocalData(holder.itemView.context)
        val circularProgressDrawable = getProgressDrawable(holder.itemView.context)
        val order = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvAddress).text = order.location_from+" - "+order.location_to
        holder.itemView.findViewById<TextView>(R.id.tvPriceTxt).text = order.price + " ₸"

        // Only a non-null, non-empty comment is written and made visible; otherwise tvComment is
        // cleared and hidden.
        if(order.comment!=null && order.comment!=""){
            holder.itemView.findViewById<TextView>(R.id.tvComment).text = order.comment
            holder.itemView.findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvComment).text = ""
            holder.itemView.findViewById<TextView>(R.id.tvComment).visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.tvDriverName).text = order.creatorInfo.username

        // The substrings require at least 16 characters: characters 0–9 become the date and 11–15
        // the time, for example "yyyy-MM-ddTHH:mm…" gives "yyyy-MM-dd" and "HH:mm". A shorter
        // string throws StringIndexOutOfBoundsException.
        order.date_start?.let {
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = it.substring(0,10)
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = it.substring(11,16)
        } ?: run {
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = ""
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""
        }
        // The progress drawable is made fresh for each bind and handed to loadImage along with the
        // avatar URL.
        holder.itemView.findViewById<ImageView>(R.id.profile_image).loadImage(
            url = order.creatorInfo.avatarUrl,
            progressDrawable = circularProgressDrawable
        )

    }


}
