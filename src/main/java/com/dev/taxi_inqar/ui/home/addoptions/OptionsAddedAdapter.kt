/*
 * Shows options that have already been added as icon-only rows and passes a tapped option to
 * onItemAddedClick. Items is assigned directly, without notification. After each handled tap,
 * though, the whole adapter is redrawn, so any change the callback makes to items shows at once.
 */
package com.dev.taxi_inqar.ui.home.addoptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

class OptionsAddedAdapter :
    RecyclerView.Adapter<OptionsAddedAdapter.OptionsAddedViewHolder>() {
    var items : List<AddOption> = emptyList()
    var onItemAddedClick : ((AddOption)-> Unit)? = null
    inner class OptionsAddedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemAddedClick?.invoke(items[position])
                // Runs after the callback, so a list the callback assigned to items (for example,
                // with the tapped option removed) is fully rebound. A NO_POSITION tap returns
                // early and skips it.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
    : OptionsAddedViewHolder =
        OptionsAddedViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_model_added_option, parent, false))
    override fun onBindViewHolder(holder: OptionsAddedViewHolder, position: Int) {
        val progressDrawable = getProgressDrawable(holder.itemView.context)
        val ivAddOption = holder.itemView.findViewById<ImageView>(R.id.ivAddOption)
        ivAddOption.loadImage(items[position].iconUrl,progressDrawable)
    }
    override fun getItemCount() = items.size
}
