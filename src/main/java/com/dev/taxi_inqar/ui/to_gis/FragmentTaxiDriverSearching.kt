package com.dev.taxi_inqar.ui.to_gis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.util.LocalData

import kotlinx.android.synthetic.main.fragment_taxi_driver_searching.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.dublgis.dgismobile.mapsdk.LonLat

/**
 * Bundle keys; the writing and reading sides must use identical strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The "searching for a driver" step of a city order filled on a 2GIS map form: it places the order
 * the form handed to the activity's MapViewModel through the app's order path, as HomeFragment
 * does, and shows the search.
 */
class FragmentTaxiDriverSearching : Fragment() {
    private val model: MapViewModel by sharedViewModel()
    private val orders: OrdersViewModel by viewModel()
    private val localData: LocalData by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_taxi_driver_searching, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val from = model.fromAddressValue.value.orEmpty()
        val to = model.toAddressValue.value.orEmpty()
        val price = model.priceValue.value ?: 0
        tvSearchRoute.text = "$from - $to, $price ₸"

        orders.postCreateOrder.observe(viewLifecycleOwner, Observer {
            localData.activeOrderCityId = it.id
            tvSearchStatus.text = getString(R.string.searching_driver, it.id)
        })
        orders.postCreateError.observe(viewLifecycleOwner, Observer {
            pbSearching.visibility = View.GONE
            tvSearchStatus.text = getString(R.string.internal_error_try_later)
        })
        if (savedInstanceState == null) {
            // Points go as "lat,lon", the form HomeFragment sends; an address typed without a
            // point goes without one.
            orders.createOrder(from, to, price, model.commentValue.value.orEmpty(),
                coordinates(model.fromValue.value), coordinates(model.toValue.value))
        }
    }

    private fun coordinates(point: LonLat?) = point?.let { "${it.lat},${it.lon}" } ?: ""
}
