/*
 * Shows a refreshable list of services for the id passed in the launching intent, and opens a
 * detail screen for the tapped entry. onCreate asks ServicesViewModel for services once at start
 * and again on each pull-to-refresh. Three LiveData streams then drive the UI: services fills the
 * adapter, servicesError or a noData response swaps the list for the empty-state text, and
 * responseEvent toggles the progress bar and shows a network-error toast.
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

class ServiceActivity : AppCompatActivity() {
    private val localData: LocalData by inject()
    private val model: ServicesViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_services)

        // Stays 0 when the intent has no "id" extra, and the refresh listener reuses the same
        // value, so a refresh always reloads the list first requested.
        var id = 0

        // Keep the screen on while the lock setting is active
        if (localData.activeLockState == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        setSupportActionBar(toolbarServices)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarServices.setNavigationIcon(R.drawable.ic_arrow_back)

        if (intent.hasExtra("id")) {
            id = intent.getIntExtra("id", 0)
        }
        if (intent.hasExtra("title")) {
            toolbarServices.title = intent.getStringExtra("title")
        }

        model.getServices(id)

        refreshView.setOnRefreshListener {
            // The swipe spinner is dismissed at once, and the progress bar driven by responseEvent
            // shows loading for the reload instead.
            refreshView.isRefreshing = false
            model.getServices(id)
        }

        // The language value is read from LocalData once here and passed to the adapter.
        val adapter = ServicesAdapter(localData.activeLangValue)

        // Each emission replaces the adapter data and shows the list again, undoing an earlier
        // switch to the empty state.
        model.services.observe(this, Observer { postServicesData ->
            adapter.setData(postServicesData)
            rvServices.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
            rvServices.layoutManager = LinearLayoutManager(this)
            rvServices.adapter = adapter
        })
        model.servicesError.observe(this, Observer {
            rvServices.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        })
        model.responseEvent.observe(this, Observer {
            // Null events are ignored. A non-loading event hides progress and then checks noData
            // and error separately, so one event can show both the empty state and the toast.
            if (it != null) {
                if (it.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                    if (it.noData) {
                        rvServices.visibility = View.GONE
                        tvNoData.visibility = View.VISIBLE
                    }
                    if (it.error != null) {
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        // Titles and descriptions come from the Kazakh fields for "kk" and the English fields for
        // "en". For "ru" or any other value they come from the base fields, so an unknown language
        // behaves like "ru". Image, price and phone are copied regardless of language.
        adapter.onItemClick = {
            val intent = Intent(this, ServiceDetailActivity::class.java)
            when (localData.activeLangValue) {
                "kk" -> {
                    intent.putExtra("title", it.name_kz)
                    intent.putExtra("description", it.description_kz)
                }
                "ru" -> {
                    intent.putExtra("title", it.name)
                    intent.putExtra("description", it.description)
                }
                "en" -> {
                    intent.putExtra("title", it.name_en)
                    intent.putExtra("description", it.description_en)
                }
                else -> {
                    intent.putExtra("title", it.name)
                    intent.putExtra("description", it.description)
                }
            }
            intent.putExtra("image", it.iconUrl)
            intent.putExtra("price", it.price)
            intent.putExtra("phone", it.phone)

            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow finishes this screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showProgress() {
        progressBarServices.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBarServices.visibility = View.GONE
    }
}
