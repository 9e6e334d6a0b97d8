/*
 * Shows a mixed list of current orders in a RecyclerView, where each row is drawn either as a taxi
 * trip or as a delivery order. getItemViewType reads each item's orderType, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder sends the row to onBindTaxi or
 * onBindDelivery. Those methods cast the holder, fill its views and attach a click handler. The
 * list and context passed to the constructor are kept and read in every callback.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.current_orders

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R

class CurrentOrdersAdapter(listArray: ArrayList<CurrentOrderItem>, context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list passed in is kept as is and indexed by position in every callback, so item count
     * and row contents follow whatever it holds at that moment.
     */
    var listArrayR: ArrayList<CurrentOrderItem>
    /**
     * Used to show toasts and to start the order detail activity from row clicks.
     */
    var contextR: Context

    companion object {

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder. The two values must stay distinct.
         */
        const val TYPE_TAXI = 0
        const val TYPE_ORDER = 1
    }

    init {
        this.listArrayR = listArray
        this.contextR = context
    }


    override fun getItemCount(): Int {
        return listArrayR.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // getItemViewType only returns the two known codes, so the else branch throws only if a
        // new type is added without a layout here.
        return when(viewType) {
            TYPE_TAXI -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_history_orders_city,
                    parent,
                    false
                )
                return HistoryViewHolder(itemView)
            }

            TYPE_ORDER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_current_orders,
                    parent,
                    false
                )
                return CurrentOrdersViewHolder(itemView)
            }

            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val items = listArrayR[position]

        // The holder's type was set from getItemViewType for this position, so each bind method's
        // cast matches the holder it receives.
        when (holder.itemViewType) {
            TYPE_TAXI -> onBindTaxi(holder, items)

            TYPE_ORDER -> onBindDelivery(holder, items)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * institutionImage must be non-null, because both the image call and the click extra use !!
     * and throw on null.
     */
    fun onBindDelivery(holder: RecyclerView.ViewHolder, rowDate: CurrentOrderItem) {

        val imgView = (holder as CurrentOrdersViewHolder).institutionImage
        imgView.setImageResource(rowDate.institutionImage!!)
        holder.titleInstitution.text = rowDate.titleInsitution
        holder.orderNumb.text = rowDate.orderNumb
        holder.orderDate.text = rowDate.orderdate
        holder.orderStatus.text = rowDate.orderStatus

        // Holders are recycled, so each bind replaces the listener; it captures this row's item,
        // not the position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Toast.makeText(contextR, rowDate.titleInsitution.toString(), Toast.LENGTH_SHORT).show()
                // The detail activity receives the row as string extras plus the image resource
                // id, under the keys "title", "orderNumb", "orderDate", "orderStatus" and
                // "orderImg".
                val intent = Intent(contextR, OrderCurrentFullContentItemActivity::class.java)
                intent.putExtra("title", rowDate.titleInsitution)
                intent.putExtra("orderNumb", rowDate.orderNumb)
                intent.putExtra("orderDate", rowDate.orderdate)
                intent.putExtra("orderStatus", rowDate.orderStatus)
                intent.putExtra("orderImg", rowDate.institutionImage!!)
                contextR.startActivity(intent)
            }
        })
    }

    /**
     * cityImage must be non-null, since !! throws on null.
     */
    fun onBindTaxi(holder: RecyclerView.ViewHolder, rowDate: CurrentOrderItem) {

        val imgView = (holder as HistoryViewHolder).taxiImage
        imgView.setImageResource(rowDate.cityImage!!)
        holder.addrFrom.text = rowDate.cityFrom
        holder.addrTo.text = rowDate.cityTo
        holder.taxiDate.text = rowDate.cityDate

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Toast.makeText(contextR, rowDate.cityDate.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        // The comparison is exact and case-sensitive: orderType "taxi" gives TYPE_TAXI (0), while
        // "Taxi", "" or null give TYPE_ORDER (1).
        return when (listArrayR[position].orderType == "taxi") {
            false -> TYPE_ORDER
            true -> TYPE_TAXI
        }
    }


    inner class HistoryViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        //ITEM HISTORY TAXI HOLDER

        val taxiImage: ImageView = view.findViewById(R.id.imageView)
        /**
         * Views looked up in item_history_orders_city, the layout inflated for TYPE_TAXI.
         */
        val addrFrom: TextView = view.findViewById(R.id.tvAddrFrom)
        val addrTo: TextView = view.findViewById(R.id.tvAddrTo)
        val taxiDate: TextView = view.findViewById(R.id.tvDateTimeTaxi)


    }

    inner class CurrentOrdersViewHolder(view : View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Views looked up in item_current_orders, the layout inflated for TYPE_ORDER.
         */
        val titleInstitution: TextView = view.findViewById(R.id.tvInstitutionName)
        val orderNumb: TextView = view.findViewById(R.id.tvOrderNumb)
        val institutionImage: ImageView = view.findViewById(R.id.ivDriverImage)
        val orderDate: TextView = view.findViewById(R.id.tvOrderDate)
        val orderStatus: TextView = view.findViewById(R.id.tvOrderStatus)

    }

}
