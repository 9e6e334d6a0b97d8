/*
 * Screen that lists a passenger's reviews. When its view is created, it asks UserViewModel to load
 * them and then watches two LiveData streams tied to the view's lifecycle. postUserReviews fills
 * an adapter and attaches it to rv_reviews. responseEvent controls the progress bar, the no-data
 * label and a network-error toast. One adapter is made for each view, so every new list only
 * replaces that adapter's data.
 */
package com.dev.taxi_inqar.ui.profile.reviewsuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.reviews.Review
import com.dev.taxi_inqar.ui.profile.UserViewModel

import kotlinx.android.synthetic.main.fragment_driver_reviews.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class UserReviewsFragment : Fragment() {

    /**
     * Koin supplies the view model lazily, on the first access to model.
     */
    val model: UserViewModel by viewModel()

    companion object {
        fun newInstance() = UserReviewsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_driver_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AdapterReviewsUser()

        // The request goes out before the observers are attached, but LiveData hands its latest
        // value to an observer once it becomes active, so an early result still arrives.
        model.getPassengerReviews("infoAboutDriver")

        model.postUserReviews.observe(viewLifecycleOwner, Observer<List<Review>> { reviews ->
            adapter.setData(reviews)
            // The layout manager and adapter are set again on every list that arrives, not just
            // the first one.
            requireView().rv_reviews.layoutManager = LinearLayoutManager(activity)
            requireView().rv_reviews.adapter = adapter
        })

        model.responseEvent.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // While loading, only the progress bar changes. Once loading ends, the
                // empty-result check and the error check run separately, so both can show at once.
                if (it.isLoading)
                    showProgress()
                else {
                    hideProgress()
                    if (it.isNull) {
                        requireView().tvNoData.visibility = View.VISIBLE
                    }
                    if (it.error != null)
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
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
