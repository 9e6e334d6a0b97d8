/*
 * Lists saved delivery addresses in a RecyclerView, one address_item row each. Each row has delete
 * and edit icons, and their clicks go to the imgDelete and imEdit callbacks with the item and its
 * current position. Whoever sets those callbacks decides what happens, for example calling
 * removeItem. The list is shared by reference, so a removal also changes the caller's list.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.user_address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R

import java.util.ArrayList

class AddressDeliveryAdapter  (listArray:ArrayList<AddressDeliveryItem>
                               , context: Context):RecyclerView.Adapter<AddressDeliveryAdapter.ViewHolder>() {
    var listArrayR = listArray
    var contextR = context
    /**
     * When this is null, a delete click does nothing; imEdit behaves the same way for edit clicks.
     */
    var imgDelete: ((AddressDeliveryItem, Int) -> Unit)? = null
    var imEdit:((AddressDeliveryItem, Int)->Unit)? = null
    inner class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        var tvfullStreetName = view.findViewById<TextView>(R.id.tvFullNameStreet)
        var tvEntranceNumb = view.findViewById<TextView>(R.id.tvEntranceNumb)
        var tvFloorNumb = view.findViewById<TextView>(R.id.tvFloorNumb)
        var tvFlatNumb = view.findViewById<TextView>(R.id.tvFullFlatNumb)
        var tvFullPhoneNumb = view.findViewById<TextView>(R.id.tvFullPhoneNumb)
        var ivDelete = view.findViewById<ImageView>(R.id.ivDeleteAddressItem)
        var ivEdit = view.findViewById<ImageView>(R.id.ivEditAddressItem)
        init {
            ivDelete.setOnClickListener {
                // NO_POSITION (-1) means the row is being removed or has not been laid out yet.
                // Using it to index the list would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                imgDelete?.let{ item ->
                    listArrayR[adapterPosition].let{item
                            .invoke(it,
                                adapterPosition)}
                }
            }
            ivEdit.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                imEdit?.let{ item ->
                    listArrayR[adapterPosition].let{item
                            .invoke(it,
                                adapterPosition)}
                }
            }
        }

        fun bind (listItem: AddressDeliveryItem,context:Context){
            tvfullStreetName.text = listItem.fullAdress
            tvEntranceNumb.text = listItem.entranceNumb
            tvFloorNumb.text = listItem.floorNumb
            tvFlatNumb.text = listItem.flatNumb
            tvFullPhoneNumb.text = listItem.PhoneNumb



        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(contextR)
            .inflate(R.layout.address_item,parent,false))
    }

    override fun getItemCount(): Int {
        return listArrayR.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listArrayR[position],contextR)
    }
    /**
     * The list must shrink before notifyItemRemoved so the RecyclerView sees the new count.
     * position must lie in 0 until size, or removeAt throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        listArrayR.removeAt(position)
        notifyItemRemoved(position)
    }
}
