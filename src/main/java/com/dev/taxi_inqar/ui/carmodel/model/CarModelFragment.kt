/*
 * Loads a paged list of car models for one make, passed in as the "make" argument, and shows them
 * through CarModelAdapter. The first response replaces the list and records the page total. Later
 * pages are appended, and the list scrolls back to the position saved in LocalData. Scrolling to
 * the bottom requests the next page, and a network error during that request rolls pageCount back.
 * Tapping a model stores its id and label in LocalData and opens DriverAttachCarDocsActivity.
 */
package com.dev.taxi_inqar.ui.carmodel.model

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.ui.registration.driver.DriverAttachCarDocsActivity
import com.dev.taxi_inqar.util.LocalData

import kotlinx.android.synthetic.main.fragment_countries.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarModelFragment : Fragment() {

    companion object {
        /**
         * onViewCreated reads the make back with make!!, so a fragment created without this
         * argument fails there.
         */
        fun newInstance(make: String) : CarModelFragment {
            val fragment = CarModelFragment()
            val bundle = Bundle()
            bundle.putString("make", make)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val model: RegisterViewModel by sharedViewModel()
    private val localData: LocalData by inject()

    var lastFirstVisiblePosition: Int = 0
    private var mLayoutManager: LinearLayoutManager? = null

    /**
     * pageCount is the page most recently requested, starting at 1. maxPageCount comes from the
     * first response and stops further requests once it is reached.
     */
    var pageCount = 1
    var maxPageCount = 1

    private val sortByModel = "model"
    var loading = true
    /**
     * This is set only while a follow-up page request is in flight. An error then undoes the page
     * increment only when the error belongs to that request.
     */
    private var nextPagePending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_countries, container, false)

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter  = CarModelAdapter()
        val make = arguments?.getString("make")

        model.getCarModelAttach(make!!, sortByModel, pageCount)
        mLayoutManager = LinearLayoutManager(activity)

        model.getCarModelAttachPost.observe(this, Observer{ response ->
            nextPagePending = false
            // A pageCount of 1 marks the initial load. With maxPageCount 3, for example, pages 2
            // and 3 take the append branch.
            if (pageCount == 1) {
                adapter.setData(response.listOfModels)
                maxPageCount = response.maxPageCount

                requireView().rvCountries.layoutManager = mLayoutManager
                requireView().rvCountries.adapter = adapter
            } else {
                adapter.addData(response.listOfModels)

                requireView().rvCountries.layoutManager = mLayoutManager
                requireView().rvCountries.adapter = adapter

                // Restore the position saved when the next page was requested
                if (localData.rvPosition != null && localData.rvPosition != "") {
                    if (requireView().rvCountries.layoutManager != null) {
                        (requireView().rvCountries.layoutManager as LinearLayoutManager).scrollToPosition(localData.rvPosition!!.toInt())
                    }
                }
            }
        })

        model.responseEvent.observe(this, Observer { event ->
            event?.run {
                if (isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                    // If page 3 was requested and fails, pageCount drops back to 2, so the next
                    // scroll to the bottom asks for page 3 again.
                    error?.run {
                        if (nextPagePending) {
                            nextPagePending = false
                            pageCount --
                        }
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        adapter.onItemClick = { it ->
            val carModel = it.make + " " + it.model

            localData.carModelId = it.id
            localData.carModel = carModel

            startActivity(Intent(activity, DriverAttachCarDocsActivity::class.java).apply {
                putExtra("car_model", carModel)
            })
        }

        requireView().rvCountries.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // canScrollVertically(1) returning false means the list cannot move further down.
                // The dy check skips callbacks with no movement, and the limit check blocks
                // requests past the last page.
                if (!recyclerView.canScrollVertically(1) && dy != 0 && pageCount < maxPageCount) {
                    pageCount ++
                    nextPagePending = true
                    model.getCarModelAttach(make, sortByModel, pageCount)
                    val layoutManager = requireView().rvCountries.layoutManager as LinearLayoutManager
                    lastFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()

                    // The first fully visible row is saved as a string. The append branch above
                    // scrolls back to it once the new page arrives.
                    localData.rvPosition = lastFirstVisiblePosition.toString()
                }
            }
        })
    }

    private fun showProgress() {
        requireView().progressBarCountries.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().progressBarCountries.visibility = View.GONE
    }
}
