/*
 * Runs the first recovery step. It sends the trimmed email to the shared AuthViewModel to request
 * a restore code, and it moves the container to NewPassFragment once sendRestoreCodePost reports
 * success. responseEvent swaps the button for a progress bar while a request is running and shows
 * a toast on network errors. All three pieces talk only through the activity-scoped view model, so
 * NewPassFragment later observes the same responseEvent.
 */
package com.dev.taxi_inqar.ui.restorepass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SendRestoreCodeFragment : Fragment() {

    companion object{
        fun newInstance() =SendRestoreCodeFragment()
    }
    private val model:AuthViewModel by sharedViewModel()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restore_send_code, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only emptiness is checked before sending. The email's format is not checked here.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            if(requireView().findViewById<EditText>(R.id.edEmail).text.isNotEmpty()){
                model.sendRestoreCode(requireView().findViewById<EditText>(R.id.edEmail).text.trim().toString())
            }else{
                Toast.makeText(activity,getString(R.string.fill_the_email), Toast.LENGTH_SHORT).show()
            }
        }
        // Only the exact string "success" moves on to the next step, and other values are ignored
        // without a message. The email handed to NewPassFragment is read from the field again when
        // the result arrives, so it reflects whatever the field holds at that moment.
        model.sendRestoreCodePost.observe(this){
            if(it=="success"){
                activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.restorePassContainer,
                    NewPassFragment.newInstance(requireView().findViewById<EditText>(R.id.edEmail).text.trim().toString()))?.commit()
            }
        }
        // Handles loading the same way as NewPassFragment, except that showProgress here also
        // hides the button while the request runs.
        model.responseEvent.observe(this) { event ->
            if (event == null) return@observe

            if (event.isLoading) {
                showProgress()
                requireView().findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.rounded_pressed)
                requireView().findViewById<Button>(R.id.btnNext).isEnabled = false
            } else {
                hideProgress()
                requireView().findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnNext).isEnabled = true
            }

            if (!event.isSuccess && event.error != null) {
                Toast.makeText(activity,R.string.network_error,Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Replaces the button with the progress bar. hideProgress reverses both changes, so the two
     * must be called in pairs to keep the button reachable.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarAuth).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnNext).visibility = View.GONE

    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarAuth).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnNext).visibility = View.VISIBLE

    }
}
