/*
 * Lists the regions of the country whose id came in the fragment's arguments, loading them through
 * the activity-scoped RegisterViewModel and showing them in the adapter nested in this class. The
 * view model's postRegionsEvent supplies the list, and its responseEvent drives the progress bar
 * and the error toast; both observers are tied to the view's lifecycle. A row tap reaches the
 * fragment through the adapter's onItemClick, set in onViewCreated, which swaps a CitiesFragment
 * into countryContainer.
 */
package com.dev.taxi_inqar.ui.registration.countries.regions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.location.region.CountryRegion
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.ui.registration.countries.cities.CitiesFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The regions of one country; a pick opens that region's cities above this list, and Back
 * returns to it.
 */
class RegionsFragment : Fragment() {

    /**
     * Scoped to the host activity, so this instance and its LiveData outlive the fragment and are
     * shared with any other fragment of that activity that asks for it the same way.
     */
    private val model: RegisterViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the countries layout, which is why the ids looked up below are rvCountries and
        // progressBarCountries.
        return inflater.inflate(R.layout.fragment_countries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = RegionsAdapter()
        view.findViewById<RecyclerView>(R.id.rvCountries).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rvCountries).adapter = adapter
        // This runs on every onViewCreated. Coming back from the cities list with Back recreates
        // this view, so the regions are requested again.
        model.getRegions("name", arguments?.getInt("countryId"))

        model.postRegionsEvent.observe(viewLifecycleOwner, Observer {
            // The whole list is replaced and every row is redrawn; there is no item-by-item diff.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        model.responseEvent.observe(viewLifecycleOwner, Observer { event ->
            view.findViewById<ProgressBar>(R.id.progressBarCountries).visibility =
                if (event?.isLoading == true) View.VISIBLE else View.GONE
            // Any non-null error shows the same fixed network_error text; the error's own content
            // is never displayed.
            event?.error?.let { Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show() }
        })
        // The activity's fragment manager is used, not childFragmentManager, so countryContainer
        // must be a view in the activity's layout.
        adapter.onItemClick = { region ->
            val cities = CitiesFragment.newInstance(region.id)
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.countryContainer, cities)
                .addToBackStack(null)
                .commit()
        }
    }

    class RegionsAdapter : RecyclerView.Adapter<RegionsAdapter.RegionsHolder>() {
        /**
         * Starts empty, so getItemCount is 0 and nothing is drawn until the first answer arrives.
         */
        var items: List<CountryRegion> = emptyList()
        var onItemClick: ((CountryRegion) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RegionsHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        )

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = items[position].name
        }

        inner class RegionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                // The position is read at click time, so the click maps to the current list;
                // NO_POSITION during a layout change is ignored rather than used as an index.
                itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition]) }
            }
        }
    }

    companion object {
        /**
         * The id is stored under "countryId", the same key onViewCreated reads back with getInt.
         */
        fun newInstance(countryId: Int): Fragment = RegionsFragment().apply {
            arguments = Bundle().apply { putInt("countryId", countryId) }
        }
    }
}
