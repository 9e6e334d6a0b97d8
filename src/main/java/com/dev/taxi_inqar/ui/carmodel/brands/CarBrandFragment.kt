/*
 * Shows the selectable car brand list, loading it through a view model shared with the activity
 * and opening the model list for a tapped brand. List data and loading state arrive through two
 * observed streams tied to the view's lifecycle, which drive the spinner and the list.
 */
package com.dev.taxi_inqar.ui.carmodel.brands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.carmodel.model.CarModelFragment
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarBrandFragment : Fragment() {

    /**
     * Activity-scoped, so the same instance is seen by the other fragments of this activity.
     */
    private val model: RegisterViewModel by sharedViewModel()
    private lateinit var mLayoutManager: LinearLayoutManager


    companion object {
        fun newInstance() = CarBrandFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_countries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var adapter= CarBrandAdapter()
        
        // Runs on every view creation, including return from the back stack, so the list is
        // fetched again each time.
        model.getCarBrandList("make")

        mLayoutManager = LinearLayoutManager(activity)
        // Each emission resets the adapter data and reattaches the layout manager and adapter.
        model.getCarBrandsPost.observe(viewLifecycleOwner, Observer {
            adapter.setData(it)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).layoutManager=LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).adapter = adapter
        })

        // While loading the spinner shows; once done it hides, and a non-null error adds a toast.
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isLoading) showProgress()
                else {
                    hideProgress()
                    if (it.error != null)
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                }
            }
        })
        // replace destroys this view, and the back stack entry lets the activity's back handling
        // restore it.
        adapter.onItemClick = {
            val brand = it.name
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.carModelContainer, CarModelFragment.newInstance(brand))
                ?.addToBackStack("CarBrandFragment")?.commit()
        }

    }

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarCountries).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarCountries).visibility = View.GONE
    }
}
