/*
 * Displays a list of service categories in a RecyclerView, each row showing a title, a description
 * and an icon, with the text picked by the language code given at construction. setData swaps in a
 * new list and redraws every row. A tap on a row is resolved to its item through the holder's
 * current position and handed to onItemClick.
 */
package com.dev.taxi_inqar.ui.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageWithoutCenterCrop
import kotlinx.android.synthetic.main.item_service_cat.view.*

class ServicesCatAdapter(
    val lang: String
) :
    RecyclerView.Adapter<ServicesCatAdapter.ServiceCatHolder>() {

    // Clicks read this list at tap time, so they always resolve against the list most recently
    // passed to setData.
    var items = listOf<ServiceResponse>()
    var onItemClick: ((ServiceResponse) -> Unit)? = null

    inner class ServiceCatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // Position is NO_POSITION while a row is being removed or re-laid out; skipping it
                // avoids indexing items with -1.
                adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(items[it]) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceCatHolder {
        return ServiceCatHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_service_cat, parent, false)
        )
    }

    override fun getItemCount() = items.size

    fun setData(list: List<ServiceResponse>) {
        items = list
        // Rebinds every visible row, since no diff against the old list is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ServiceCatHolder, position: Int) {
        val stat = items[position]
        holder.itemView.apply {
            val progressDrawable = getProgressDrawable(context)

            // A row whose Russian description equals this literal gets no title or description set
            // here; only its icon is loaded below.
            if (stat.description != "Базовая категория") {
                // Any code other than "kk" or "en" uses the Russian fields, so "de" shows name and
                // description.
                when (lang) {
                    "ru" -> {
                        tvCatTitle.text = stat.name
                        tvContent.text = stat.description
                    }
                    "kk" -> {
                        tvCatTitle.text = stat.name_kz
                        tvContent.text = stat.description_kz
                    }
                    "en" -> {
                        tvCatTitle.text = stat.name_en
                        tvContent.text = stat.description_en
                    }
                    else -> {
                        tvCatTitle.text = stat.name
                        tvContent.text = stat.description
                    }
                }
            }

            // Runs for every row, outside the description check, passing the progress drawable
            // built above.
            ivLogo.loadImageWithoutCenterCrop(stat.iconUrl, progressDrawable)

        }
    }

}
