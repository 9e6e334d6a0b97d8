/*
 * Adapter that renders active delivery Data items as item_delivery rows and passes row taps to a
 * callback the caller sets. The whole list is swapped through setDataOrder, which refreshes every
 * row. Click handling reads items at the holder's current adapter position, so a tap resolves
 * against whatever list is held at that moment. Binding fills the shop, address, price, order
 * number and time fields. The ready-time line is shown only for status 11 items that carry a
 * ready_time.
 */
package com.dev.taxi_inqar.ui.delivery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.get_active_delivery.Data
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageDelivery
import kotlinx.android.synthetic.main.item_delivery.view.*

class ActiveDeliveryAdapter : RecyclerView.Adapter<ActiveDeliveryAdapter.DeliveryHolder>() {

    var items: List<Data> = emptyList()

    // Null by default, so taps do nothing until a caller assigns it.
    var onItemClick : ((Data) -> Unit ) ? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_delivery, parent, false)
        return DeliveryHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DeliveryHolder, position: Int) {

        val item = items[position]

        val progressDrawable = getProgressDrawable(holder.itemView.context)

        holder.itemView.tvFromAddress.text = item.shop.address
        holder.itemView.tvToAddress.text = item.address
        holder.itemView.tvOrderPrice.text = "${item.deliveryPrice} ₸"
        val image = holder.itemView.shop_image
        image.loadImageDelivery(item.shop.icon, progressDrawable)
        holder.itemView.tvName.text = item.shop.name
        // substring throws if createdAt is shorter than 16 characters; characters 11–12 and 14–15
        // are joined with a colon.
        holder.itemView.tvOrderNumber.text = "# " + item.id
        // createdAt holds a timestamp; only the HH:mm part is shown
        holder.itemView.tvOrderTime.text =
            "${item.createdAt.substring(11, 13)}:${item.createdAt.substring(14, 16)}"

        // Every other case sets the line to GONE, so a recycled row never keeps a previous item's
        // ready-time text visible.
        if (item.status == 11) {
            if (item.ready_time != null) {
                holder.itemView.tvDeliveryTime.text = "Заказ будет готов в " + item.ready_time
                holder.itemView.tvDeliveryTime.visibility = View.VISIBLE
            } else
                holder.itemView.tvDeliveryTime.visibility = View.GONE
        } else {
            holder.itemView.tvDeliveryTime.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDataOrder(list: List<Data>) {
        this.items = list
        // The list is not diffed, so every visible row rebinds after a replacement.
        notifyDataSetChanged()
    }

    inner class DeliveryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The NO_POSITION check skips taps on a row that is being removed or has no layout
                // position yet, which would otherwise index items out of range.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(items[position])
                }
            }
        }

    }
}
