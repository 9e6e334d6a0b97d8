/*
 * Shows add options as rows, each with a name and a loaded icon, and reports taps through a
 * callback. The list and the callback are plain properties set from outside. Assigning items does
 * not notify the adapter, so a new list appears only after the caller triggers a refresh.
 */
package com.dev.taxi_inqar.ui.home.addoptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

class OptionsAdapter :
    RecyclerView.Adapter<OptionsAdapter.OptionsViewHolder>() {
    var onItemClick: ((AddOption) -> Unit)? = null
    var items: List<AddOption> = emptyList()
    inner class OptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvAddOption = itemView.findViewById(R.id.tvAddOption) as TextView
        init {
            itemView.setOnClickListener {
                // Looks up the option in items when the tap happens. NO_POSITION, which occurs
                // while a row is being removed or laid out, is skipped so that -1 is never used as
                // an index.
                adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(items[it]) }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
    : OptionsViewHolder =
        OptionsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_model_add_option, parent, false))
    override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
        holder.tvAddOption.text = items[position].name
        val progressDrawable = getProgressDrawable(holder.itemView.context)
        val ivAddOption = holder.itemView.findViewById<ImageView>(R.id.ivAddOption)
        ivAddOption.loadImage(items[position].iconUrl,progressDrawable)
    }
    override fun getItemCount() = items.size
}
