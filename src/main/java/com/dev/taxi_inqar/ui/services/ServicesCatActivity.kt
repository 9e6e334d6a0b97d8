/*
 * Lists the service categories for parent id 1 and opens ServiceActivity for the tapped one.
 * ServicesViewModel is asked for data on start and on each pull-to-refresh. Three LiveData streams
 * then drive the screen: category lists fill the adapter and show the list, errors swap the list
 * for the empty message, and response events control the progress bar, the empty message and a
 * network-error toast.
 */
package com.dev.taxi_inqar.ui.services

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.fragment_services.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServicesCatActivity : AppCompatActivity() {

    private val model: ServicesViewModel by viewModel()
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_services)

        // The lock state is stored as a string, so only the exact value "true" keeps the screen
        // on.
        if (localData.getActiveLockState() == "true")
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

//        toolbar
        setSupportActionBar(toolbarServices)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // This later call overrides the earlier true, so the home icon is hidden and the toolbar's
        // navigation icon serves as the back control.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarServices.title = getString(R.string.services)
        toolbarServices.setNavigationIcon(R.drawable.ic_arrow_back)

//        data
        model.getServicesCat(1)


        refreshView.setOnRefreshListener {
            // The swipe spinner is cleared at once; loading is shown through progressBarServices,
            // driven by responseEvent.
            refreshView.isRefreshing = false
            model.getServicesCat(1)
        }

        val servicesAdapter = ServicesCatAdapter(localData.getActiveLangValue())

        model.servicesCategories.observe(this, Observer { postServicesData ->
            servicesAdapter.setData(postServicesData)
            rvServices.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
            // The layout manager and adapter are set again on every emission, and each new list
            // makes the list visible again after an error or empty result.
            rvServices.layoutManager = LinearLayoutManager(this)
            rvServices.adapter = servicesAdapter

        })

        model.servicesError.observe(this, Observer {
            rvServices.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        })


        // The title extra always uses item.name, whatever language the adapter displays.
        servicesAdapter.onItemClick = { item ->

            startActivity(
                Intent(this, ServiceActivity::class.java)
                    .putExtra(
                        "id",
                        item.id
                    )
                    .putExtra(
                        "title",
                        item.name
                    )
            )
        }

        model.responseEvent.observe(this, Observer { event ->
            if (event != null) {
                if (event.isLoading)
                    showProgress()
                else {
                    hideProgress()
                    // noData and error are checked separately, so one event can show the empty
                    // message and also raise the toast.
                    if (event.noData) {
                        rvServices.visibility = View.GONE
                        tvNoData.visibility = View.VISIBLE
                    }
                    if (event.error != null)
                        Toast.makeText(
                            this@ServicesCatActivity,
                            R.string.network_error,
                            Toast.LENGTH_LONG
                        )
                            .show()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen, and the call still goes on to the superclass.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private fun showProgress() {
        progressBarServices.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBarServices.visibility = View.GONE
    }

}
