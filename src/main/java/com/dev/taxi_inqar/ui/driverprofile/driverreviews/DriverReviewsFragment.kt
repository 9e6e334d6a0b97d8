/*
 * Displays driver reviews loaded through UserViewModel. onViewCreated asks the view model for
 * reviews and then observes two LiveData streams. The review list is passed to an AdapterReviews
 * on the RecyclerView. A response event toggles the progress bar, reveals the no-data label and
 * shows a network error toast.
 */
package com.dev.taxi_inqar.ui.driverprofile.driverreviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.profile.UserViewModel

import kotlinx.android.synthetic.main.fragment_driver_reviews.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class DriverReviewsFragment : Fragment() {
    val model: UserViewModel by viewModel()

    companion object {
        fun newInstance(): DriverReviewsFragment {
            return DriverReviewsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_driver_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val adapterReviews = AdapterReviews()
        // The request starts before the observers are attached; LiveData hands its latest value to
        // an observer when it registers, so an early result still arrives.
        model.getDriverReviews("infoAboutPassenger,sort=created_at")
        // Each emission reassigns the layout manager and the adapter as well as the data.
        model.postUserReviews.observe(viewLifecycleOwner, Observer {
            adapterReviews.setData(it)
            requireView().rv_reviews.layoutManager = LinearLayoutManager(activity)
            requireView().rv_reviews.adapter = adapterReviews
        })


        model.responseEvent.observe(viewLifecycleOwner, Observer {
            it?.let {
                when {
                    // While isLoading is set, the null and error flags are not examined.
                    it.isLoading -> {
                        showProgress()
                    }
                    else -> {
                        hideProgress()

                        if (it.isNull)
                            requireView().tvNoData.visibility = View.VISIBLE

                        // Any non-null error shows the same generic network message; the error's
                        // own content is never displayed.
                        it.error?.let {
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            }
        })
    }

    private fun showProgress() {
        requireView().progressBarReviews.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().progressBarReviews.visibility = View.GONE

    }
}
