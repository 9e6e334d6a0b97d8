/*
 * Feeds a RecyclerView with intercity orders, each drawn from new_item_intercity_pass_order with
 * its route, price, optional comment, creator name and avatar, and a start date split into date
 * and time. setData replaces items and redraws every row. getItemCount, binding and the click
 * handler all read that same list. A tap anywhere on a row passes the order at the holder's
 * current position to onItemClick.
 */
package com.dev.taxi_inqar.ui.intercity.driver.driverequest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import kotlinx.android.synthetic.main.new_item_intercity_pass_order.view.*

class AdapterPassIntercityOrders : RecyclerView.Adapter<AdapterPassIntercityOrders.AdapterPassIntercityOrdersHolder>() {
    var onItemClick: ((CreateOrderIntercity) -> Unit)? = null

    var items: List<CreateOrderIntercity> = listOf()

    inner class AdapterPassIntercityOrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // Skips taps while the holder has no adapter position, for example during removal,
                // so items is never indexed with NO_POSITION.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterPassIntercityOrdersHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AdapterPassIntercityOrdersHolder(
            layoutInflater.inflate(
                R.layout.new_item_intercity_pass_order,
                parent,
                false
            )
        )
    }


    override fun getItemCount(): Int {
        return items.size
    }


    override fun onBindViewHolder(holder: AdapterPassIntercityOrdersHolder, position: Int) {
        val item = items[position]
        val progress = getProgressDrawable(holder.itemView.context)

        // Joins the two locations with a dash, so locations A and B show "A - B".
        holder.itemView.tvAddress.text = item.location_from + " - " + item.location_to
        // Adds the tenge sign after the price value.
        holder.itemView.tvPriceTxt.text = "${item.price} ₸"
        // A null or empty comment hides tvComment.
        if(item.comment != null && item.comment != ""){
            holder.itemView.tvComment.text = item.comment
            holder.itemView.tvComment.visibility = View.VISIBLE
        } else {
            // The text is cleared as well, so a recycled view does not keep the previous order's
            // comment.
            holder.itemView.tvComment.text = ""
            holder.itemView.tvComment.visibility = View.GONE
        }
        
        holder.itemView.tvDriverName.text = item.creatorInfo.username
        
        // date_start is read at fixed positions: characters 0 to 9 go to tvDate and 11 to 15 go to
        // tvTime. For a value shaped like yyyy-MM-ddTHH:mm:ss, that gives the date and the HH:mm
        // part.
        if(item.date_start != null){
            holder.itemView.tvDate.text = item.date_start!!.substring(0,10)
            holder.itemView.tvTime.text = item.date_start!!.substring(11,16)
        } else {
            // Both fields are cleared on null, so a recycled row does not show the previous
            // order's date and time.
            holder.itemView.tvDate.text = ""
            holder.itemView.tvTime.text = ""
        }
        
        holder.itemView.profile_image.loadImage(item.creatorInfo.avatarUrl, progress)
    }

    fun setData(list: List<CreateOrderIntercity>) {
        // Keeps the given list as is; notifyDataSetChanged rebinds every visible row with no
        // item-level animation.
        this.items = list
        notifyDataSetChanged()
    }


}
