/*
 * Shows a searchable list of cities for one region and sends the user onward when a city is
 * tapped. onViewCreated asks RegisterViewModel for the cities of the region id that newInstance
 * stored in the arguments. The first list and later search results both arrive as LiveData and
 * feed the same CitiesAdapter. Each edit of the search field calls searchCity. On a tap, the
 * string in LocalData.whichActivity decides which LocalData fields are written and where to go
 * next, and responseEvent drives the progress bar and error toast.
 */
package com.dev.taxi_inqar.ui.registration.countries.cities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.ui.registration.NewRegisterActivity
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CitiesFragment : Fragment() {

    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the host activity, and other
     * fragments of that activity share this instance and its events.
     */
    private val model: RegisterViewModel by sharedViewModel()
    private val modelUser: UserViewModel by sharedViewModel()
    private val local: LocalData by inject()
    /**
     * Written only in the "main" branch of the click handler, just before changeUserCity. It is
     * read later when postChangeCityChange fires, so MainActivity receives the last city picked.
     * Until a city is picked it stays empty.
     */
    private var cityName = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapterRegions = CitiesAdapter()
        // With arguments built by newInstance the key is present. If arguments is null, id is null
        // and that null is passed to both getCities and searchCity. If the bundle lacks the key,
        // getInt yields 0.
        val id = arguments?.getInt("regionId")
        // The request starts before the observers below are attached. LiveData still hands its
        // latest value to an observer once that observer becomes active.
        model.getCities(id, "name")

        // The !! throws if a null list is posted. Every emission installs a fresh
        // LinearLayoutManager and reattaches the same adapter to rvCountries.
        model.postCitiesEvent.observe(this, Observer {
            adapterRegions.setDataRegions(it!!)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).adapter =
                adapterRegions
        })
        // Search results go into the same adapter as the full list, so after a search only the
        // matches stay visible until another event arrives.
        model.seacrhCityEvent.observe(this, Observer {
            adapterRegions.setDataRegions(it!!)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvCountries).adapter =
                adapterRegions

        })

        // A loading event shows the spinner. A finished event hides it and, if error is non-null,
        // shows the generic network_error text rather than the error itself.
        model.responseEvent.observe(this, Observer {
            it?.let { event ->
                if (event.isLoading) showProgress() else {
                    hideProgress()
                    event.error?.let {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        // Reacts to the result of changeUserCity from the "main" branch below. It restarts
        // MainActivity and passes the remembered cityName as "name"; the value posted by the event
        // is ignored.
        modelUser.postChangeCityChange.observe(this, Observer {

            val intent = Intent(activity, MainActivity::class.java)

            intent.putExtra("name", cityName)
            // CLEAR_TASK combined with NEW_TASK finishes every activity in the current task before
            // the target starts, so Back cannot return to this list.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        })

        requireView().findViewById<EditText>(R.id.search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {


                // Runs on every keystroke with the whole current text and the same region id.
                // Clearing the field sends an empty string.
                model.searchCity(id, charSequence.toString())


            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // The branches are separate ifs on whichActivity. The compared strings are all distinct,
        // so at most one branch runs. A value that matches none leaves the user on this screen
        // with nothing written.
        adapterRegions.onItemClick = {

            if (local.whichActivity == "register") {
                // Register mode stores both name and id, then restarts into NewRegisterActivity
                // with the name as an extra.
                local.city = it.name
                local.cityId = it.id
                val intent = Intent(
                    activity,
                    NewRegisterActivity::class.java
                )
                intent.putExtra("name", it.name)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

            }

            if (local.whichActivity == "main") {
                // Main mode does not navigate here. It stores the city, remembers the name, and
                // asks UserViewModel to change the user's city; the postChangeCityChange observer
                // then opens MainActivity.
                local.city = it.name
                local.cityId = it.id
                cityName = it.name
                modelUser.changeUserCity(it.id)

            }



            if (local.whichActivity == "intercity_driver_list_from") {
                // Each intercity mode stores only the city name, without the id, in intercityFrom
                // or intercityTo. It then opens MainActivity with a fragment_tag extra equal to
                // the whichActivity value that matched.
                local.intercityFrom = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_list_from")
                startActivity(intent)
            }

            if (local.whichActivity == "intercity_driver_list_to") {
                local.intercityTo = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_list_to")
                startActivity(intent)
            }

            if (local.whichActivity == "intercity_driver_from") {
                local.intercityFrom = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_from")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_driver_to") {
                local.intercityTo = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_to")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_passenger_from") {
                local.intercityFrom = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_passenger_from")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_passenger_to") {
                local.intercityTo = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_passenger_to")
                startActivity(intent)
            }





            if (local.whichActivity == "intercity_driver_filter_from") {
                // The four filter modes follow the same pattern but write
                // intercityFilterAddressFrom or intercityFilterAddressTo instead of the plain
                // intercity fields.
                local.intercityFilterAddressFrom = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_filter_from")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_driver_filter_to") {
                local.intercityFilterAddressTo = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_driver_filter_to")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_passenger_filter_from") {
                local.intercityFilterAddressFrom = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_passenger_filter_from")
                startActivity(intent)
            }
            if (local.whichActivity == "intercity_passenger_filter_to") {
                local.intercityFilterAddressTo = it.name
                val intent = Intent(
                    activity,
                    MainActivity::class.java
                )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fragment_tag", "intercity_passenger_filter_to")
                startActivity(intent)
            }


        }


    }

    /**
     * requireView throws if the view is gone, so this is only valid while the fragment's view
     * exists. It is called only from the responseEvent observer.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarCountries).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // GONE, unlike INVISIBLE, also releases the bar's space in the layout.
        requireView().findViewById<ProgressBar>(R.id.progressBarCountries).visibility = View.GONE
    }


    companion object {
        /**
         * The key "regionId" must match the one read in onViewCreated; a mismatch there would
         * silently yield region 0.
         */
        fun newInstance(regionId: Int): CitiesFragment {
            val fragment = CitiesFragment()
            val args = Bundle()
            args.putInt("regionId", regionId)
            fragment.arguments = args
            return fragment
        }
    }
}
