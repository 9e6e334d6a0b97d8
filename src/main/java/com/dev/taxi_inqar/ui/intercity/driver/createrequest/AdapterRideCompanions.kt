/*
 * Feeds a RecyclerView with companion entries, each drawn from item_intercity_companions with a
 * name, price, destination address, avatar, and either a rating bar or the tvRating label. The
 * list lives in items, and setData swaps it as a whole and redraws every row. getItemCount,
 * onBindViewHolder and the click handler all read that same list. A tap on the info icon passes
 * the entry at the holder's current position to onItemClick.
 */
package com.dev.taxi_inqar.ui.intercity.driver.createrequest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.ridecompanions.Companion
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import kotlinx.android.synthetic.main.item_intercity_companions.view.*

class AdapterRideCompanions : RecyclerView.Adapter<AdapterRideCompanions.AdapterDriverReqHolder>() {
    // Set by the owner; while it is null, taps on the info icon do nothing.
    var onItemClick: ((Companion) -> Unit)? = null

    var items: List<Companion> = listOf()

    inner class AdapterDriverReqHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.ivInfo.setOnClickListener {
                // adapterPosition is NO_POSITION before layout or while the row is being removed,
                // so the guard keeps items from being indexed with it.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(items[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDriverReqHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AdapterDriverReqHolder(
            layoutInflater.inflate(
                R.layout.item_intercity_companions,
                parent,
                false
            )
        )
    }


    override fun getItemCount(): Int {
        return items.size
    }


    override fun onBindViewHolder(holder: AdapterDriverReqHolder, position: Int) {
        val item = items[position]
        val progress = getProgressDrawable(holder.itemView.context)
        // Any non-null rating other than the literal "Новичок" fills the bar; that literal or null
        // shows tvRating instead.
        if(item.payLoadData.rating != null && item.payLoadData.rating != "Новичок"){
            holder.itemView.ratingBarCompanion.visibility = View.VISIBLE
            // Only the whole part is used: a rating of 4.7 becomes the text "4.7", then "4", so
            // the progress is 4.
            holder.itemView.ratingBarCompanion.progress = item.payLoadData.rating.toString().substringBefore(".").toInt()
            holder.itemView.tvRating.visibility = View.INVISIBLE
        }else{
            holder.itemView.ratingBarCompanion.visibility = View.INVISIBLE
            holder.itemView.tvRating.visibility = View.VISIBLE

        }
        holder.itemView.tvDriverName.text = item.payLoadData.extraName
        holder.itemView.tvPriceTxt.text = item.payLoadData.price
        holder.itemView.tvTo.text = item.payLoadData.address_to

        holder.itemView.profile_image.loadImage(item.payLoadData.avatar, progress)

    }

    fun setData(list: List<Companion>) {
        // Stores the given list itself, and notifyDataSetChanged rebinds every visible row.
        this.items = list
        notifyDataSetChanged()
    }


}
