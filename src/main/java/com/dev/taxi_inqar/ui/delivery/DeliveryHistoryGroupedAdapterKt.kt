@file:JvmName("DeliveryHistoryGroupedAdapterKt")

package com.dev.taxi_inqar.ui.delivery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.data.model.response.historyparsed.DeliveryHistory

/**
 * holder must be a DeliveryViewHolder, or the cast throws ClassCastException.
 */
fun onBindDelivery(holder: RecyclerView.ViewHolder, row: DeliveryHistory) {
    (holder as DeliveryHistoryGroupedAdapter.DeliveryViewHolder).apply {
        tvFromAddress.setText(row.shop.address)
        tvToAddress.setText(row.address)
        tvOrderPrice.setText(row.delivery_price.toString() + " ₸")
        tvName.setText(row.shop.name)
        tvOrderNumber.setText("# ${row.id}")
        // Shows characters 11–15 of created_at. A shorter string throws.
        tvOrderTime.setText(row.created_at?.substring(11, 16))
        // Status 8 shows the cancel label.
        if (row.status == 8) {
            tvCancelLabel.visibility = View.VISIBLE
        }
    }
}


/**
 * holder must be a DateViewHolder, or the cast throws.
 */
fun onBindDate(holder: RecyclerView.ViewHolder, rowDate: DeliveryHistory)
{
    (holder as DeliveryHistoryGroupedAdapter.DateViewHolder).apply {
        tvDateOfOrder.setText(rowDate.date)
        tvPriceOfOrder.setText("${rowDate.delivery_sum} ₸")
    }
}
