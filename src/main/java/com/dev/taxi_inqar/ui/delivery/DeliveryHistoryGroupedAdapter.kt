/*
 * Shows delivery history as one flat list that mixes date header rows with order rows; each
 * entry's type field picks the kind of row. A header shows a date and a total sum. An order row
 * shows shop, address, price, number, time and a cancel label. onBindViewHolder hands each row to
 * the top-level onBindDate or onBindDelivery, which cast the holder to the matching class. Taps on
 * a row and on its delete icon go to two separate callbacks, each with the entry at the holder's
 * current position.
 */
package com.dev.taxi_inqar.ui.delivery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.historyparsed.DeliveryHistory

class DeliveryHistoryGroupedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: MutableList<DeliveryHistory> = mutableListOf()
    var onItemClick: ((DeliveryHistory) -> Unit)? = null
    var onItemClickDelete: ((DeliveryHistory) -> Unit)? = null
    override fun getItemCount() = items.size
    /**
     * Only type 0 becomes a header; any other value, including an unexpected one, is bound as an
     * order.
     */
    override fun getItemViewType(position: Int) =
        if(items[position].type ==0) TYPE_DATE else TYPE_ORDER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DATE -> DateViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.delivery_grouped_date, parent, false)
            )
            TYPE_ORDER -> DeliveryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_delivery_history_grouped, parent, false)
            )
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the value getItemViewType gave when this holder was created, so the
        // casts in the bind functions get the matching holder class.
        when (holder.itemViewType) {
            TYPE_DATE -> onBindDate(holder, items[position])
            TYPE_ORDER -> onBindDelivery(holder, items[position])
            else -> throw IllegalArgumentException()
        }
    }
    fun setDataOrder(list: MutableList<DeliveryHistory>) {
        items = list
        notifyDataSetChanged()
    }

    fun deleteDelilveryFromList(id: String) {
        // Every entry whose id equals the parsed id is removed, header or order alike. A
        // non-numeric id throws NumberFormatException.
        val parsedId = id.toInt()
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            if (parsedId == iterator.next().id) {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }

    inner class DeliveryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder, so binding does not search the view tree on
         * each scroll.
         */
        val tvFromAddress: TextView = itemView.findViewById(R.id.tvFromAddress)
        val tvOrderNumber: TextView = itemView.findViewById(R.id.tvOrderNumber)
        val tvCancelLabel: TextView = itemView.findViewById(R.id.tvCancelLabel)
        val tvToAddress: TextView = itemView.findViewById(R.id.tvToAddress)
        val tvOrderPrice: TextView = itemView.findViewById(R.id.tvOrderPrice)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvOrderTime: TextView = itemView.findViewById(R.id.tvOrderTime)

        init {
            itemView.setOnClickListener{
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition])
            }

            // The icon has its own listener, so a tap on it reports to onItemClickDelete rather
            // than to the row's onItemClick.
            itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickDelete?.invoke(items[adapterPosition])
            }
        }

    }

    inner class DateViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvDateOfOrder: TextView = itemView.findViewById(R.id.tvDateOfOrder)
        val tvPriceOfOrder: TextView = itemView.findViewById(R.id.tvPriceOfOrder)
    }

    companion object {
        /**
         * These constants serve as the view types; TYPE_DATE matches entries whose type is 0.
         */
        private const val TYPE_DATE = 0
        private const val TYPE_ORDER = 1
    }
}

/**
 * Given any holder other than DeliveryViewHolder, the cast throws ClassCastException;
 * onBindViewHolder only calls this for TYPE_ORDER rows.
 */
fun onBindDelivery(holder: RecyclerView.ViewHolder, row: DeliveryHistory) {
    (holder as DeliveryHistoryGroupedAdapter.DeliveryViewHolder).apply {
        tvFromAddress.setText(row.shop.address)
        tvToAddress.setText(row.address)
        tvOrderPrice.setText(row.delivery_price.toString() + " ₸")
        tvName.setText(row.shop.name)
        tvOrderNumber.setText("# ${row.id}")
        // substring(11, 16) cuts "HH:mm" out of a yyyy-MM-ddTHH:mm timestamp. A null created_at
        // passes null to setText, which leaves the text empty.
        tvOrderTime.setText(row.created_at?.substring(11, 16))
        // Only status 8 shows the cancel label. The else branch hides it again, because holders
        // are recycled between rows.
        if (row.status == 8) {
            tvCancelLabel.visibility = View.VISIBLE
        } else {
            tvCancelLabel.visibility = View.GONE
        }
    }
}


fun onBindDate(holder: RecyclerView.ViewHolder, rowDate: DeliveryHistory)
{
    (holder as DeliveryHistoryGroupedAdapter.DateViewHolder).apply {
        tvDateOfOrder.setText(rowDate.date)
        // The header's sum is shown followed by the tenge sign, in the same format as the order
        // prices.
        tvPriceOfOrder.setText("${rowDate.delivery_sum} ₸")
    }
}
