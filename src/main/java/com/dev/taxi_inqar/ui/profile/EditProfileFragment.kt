/*
 * Shows the stored profile (avatar, name, city, phone) from LocalData and lets the user send an
 * edited name, email and phone to UserViewModel through changeUserData. When postChangeUserData
 * emits, the fragment replaces itself with ProfileFragment in container_fragment. responseEvent
 * drives the progress bar and a network-error toast. Tapping the city opens CountryActivity after
 * LocalData is marked with "main".
 */
package com.dev.taxi_inqar.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditProfileFragment : Fragment() {

    val model: UserViewModel by viewModel()
    private val localData : LocalData by inject()

    companion object {
        fun newInstance() = EditProfileFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image: CircleImageView =  requireView().findViewById(R.id.profile_image)
        // Glide shows user_bg if the stored avatar cannot be loaded.
        Glide.with(this)
            .load(localData.getUserAvatar())
            .error(R.drawable.user_bg)
            .into(image)

        val textViewFio: TextView =  requireView().findViewById(R.id.tvFio)
        textViewFio.text = localData.getUsername()

        val textViewCity: TextView =  requireView().findViewById(R.id.tvCity)
        textViewCity.text = localData.getCity()


        val textViewEditCity: TextView =  requireView().findViewById(R.id.tvEditCity)
        textViewEditCity.setOnClickListener {

            // Stores "main" as the calling screen in LocalData before the country picker opens.
            localData.setWhichActivity("main")

            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)

        }


        // editEmail is not filled from LocalData, so on save it holds only what the user typed and
        // may be empty.
        val editFio: EditText =  requireView().findViewById(R.id.editFio)
        editFio.setText(localData.getUsername())

        val editPhone: EditText =  requireView().findViewById(R.id.editPhone)
        editPhone.setText(localData.getPhone())

        val btnSave: Button =  requireView().findViewById(R.id.btnSave)
        btnSave.setOnClickListener {
            // Fields are read at click time, so edits made after the view was created are the ones
            // sent.
            val fio = requireView().findViewById<EditText>(R.id.editFio).text.toString()
            val email = requireView().findViewById<EditText>(R.id.editEmail).text.toString()
            val phone = requireView().findViewById<EditText>(R.id.editPhone).text.toString()
            model.changeUserData(fio, email, phone)
        }


        // Any emission, whatever its value, navigates to ProfileFragment; the observer is bound to
        // the fragment's lifecycle (this), not the view's.
        model.postChangeUserData.observe(this, Observer {
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.container_fragment, ProfileFragment.newInstance())
                ?.commit()

        })



        model.responseEvent.observe(this, Observer {
            it?.let {
                // Progress visibility follows isLoading on every event; an event with isSuccess
                // false and a non-null error shows the generic network_error toast, not the error
                // text itself.
                if (it.isLoading) showProgress() else hideProgress()
                if (!it.isSuccess && it.error != null) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                }
            }
        })


    }


    /**
     * Both helpers find the bar through requireView, so they must run only while the fragment's
     * view exists.
     */
    private fun showProgress(){
        val progressBar: ProgressBar =  requireView().findViewById(R.id.progressBarEditProfile)
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress(){
        val progressBar: ProgressBar =  requireView().findViewById(R.id.progressBarEditProfile)
        progressBar.visibility = View.GONE
    }
}
