/*
 * Shows ServiceResponse items as rows with a title in the chosen language, an optional price and a
 * rounded icon, and passes taps to a callback. setData replaces the whole list and redraws every
 * row. The holder reads items when the tap happens, so the callback gets whatever item is at that
 * position now.
 */
package com.dev.taxi_inqar.ui.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageRoundCorners

/**
 * lang picks which name field fills the title: "ru", "kk" or "en", with any other value falling
 * back to name.
 */
class ServicesAdapter(val lang: String) :
    RecyclerView.Adapter<ServicesAdapter.HistoryRidesHolder>() {

    var items: List<ServiceResponse> = listOf()
    var onItemClick: ((ServiceResponse) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryRidesHolder {
        return HistoryRidesHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_service_new, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: List<ServiceResponse>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HistoryRidesHolder, position: Int) {
        val item = items[position]
        val progressDrawable = getProgressDrawable(holder.itemView.context)

        // Only items whose parent_id is not 1 have the price line made visible, shown as the price
        // plus the tenge sign, e.g. 500 becomes "500 ₸".
        if (item.parent_id != 1) {
            holder.itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${item.price} ₸"
        }

        // Items with exactly this description get no title text set here.
        if (item.description != "Базовая категория")
            when (lang) {
                "ru" -> holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.name
                "kk" -> holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.name_kz
                "en" -> holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.name_en
                else -> holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.name
            }
        holder.itemView.findViewById<ImageView>(R.id.ivLogo)
            .loadImageRoundCorners(
                item.iconUrl,
                progressDrawable
            )
    }

    inner class HistoryRidesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or not yet laid out,
                // so such taps are dropped instead of indexing items.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(items[position])
                }
            }
        }
    }
}
