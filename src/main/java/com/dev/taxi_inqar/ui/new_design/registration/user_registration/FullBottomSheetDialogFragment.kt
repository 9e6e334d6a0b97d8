/*
 * Shows a full-height bottom-sheet list of cities from RegistrationViewModel, and picking one
 * writes its name into the host activity's tvCity view and stores its id through LocalData.
 * onCreateDialog builds the sheet, sends the first city request, and wires LiveData observers plus
 * a search box that sends a new request on each text change. onStart then stretches the sheet to
 * full height and expands it through the behavior captured earlier in mBehavior.
 */
package com.dev.taxi_inqar.ui.new_design.registration.user_registration

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.auth.cities.CityAdapter
import com.dev.taxi_inqar.ui.new_design.registration.RegistrationViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FullBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private val model: RegistrationViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * Set in onCreateDialog from the sheet container's layout params and read in onStart to expand
     * the sheet; it stays null if the container has no BottomSheetBehavior.
     */
    var mBehavior: BottomSheetBehavior<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Looked up in the host activity, so the chosen city name is shown there; the cast throws
        // if the host is not an AppCompatActivity.
        val textViewCity = (activity as AppCompatActivity).findViewById<TextView>(R.id.tvCity)

        if (dialog.window != null) {
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back press and outside touches do not close the sheet, so only ivHide or choosing a
            // city dismisses it.
            dialog.setCancelable(false)
        }
        // inflate the layout
        val view = View.inflate(context, R.layout.choose_city, null)
        dialog.setContentView(view)

        // After setContentView the inflated view's parent is the sheet container inside a
        // CoordinatorLayout, so its params carry the behavior and the margins.
        val layoutParams =
            ((view.parent) as View).layoutParams as CoordinatorLayout.LayoutParams
        mBehavior = layoutParams.behavior as BottomSheetBehavior<*>?
        layoutParams.marginStart = 10
        layoutParams.marginEnd = 10
        layoutParams.topMargin = 10

        ((view.parent) as View).setBackgroundColor(Color.TRANSPARENT)

        val ivHide = dialog.findViewById<ImageView>(R.id.iv_hide)
        val rcView = dialog.findViewById<RecyclerView>(R.id.rcView_city)
        val progressBarCities = dialog.findViewById<ProgressBar>(R.id.progressBarCities)
        val etSearch = dialog.findViewById<EditText>(R.id.et_search)
        val cityAdapter = CityAdapter()


        // The first load uses an empty query; the search box sends the same request with its text
        // instead.
        model.getCities("region", "", 1)

        model.citiesError.observe(this, Observer {
            Utils.toastShort(activity!!, it)
        })
        model.citiesValue.observe(this, Observer {
            // Each result replaces the adapter data and reattaches the adapter with a new
            // LinearLayoutManager; a null cities field throws here.
            cityAdapter.setData(it.cities!!.data.toMutableList())
            rcView?.adapter = cityAdapter
            rcView?.layoutManager = LinearLayoutManager(activity!!)
        })

        // Null events are ignored; otherwise isLoading shows or hides the spinner.
        model.responseEvent.observe(this) { responseRealmFee ->
            responseRealmFee?.let {
                if (it.isLoading)
                    Utils.showProgress(progressBarCities!!)
                else
                    Utils.hideProgress(progressBarCities!!)
            }
        }

        ivHide?.setOnClickListener {
            dialog.dismiss()
        }

        // The name goes to the activity's tvCity and the id to LocalData before the sheet closes.
        cityAdapter.onItemClick = {
            textViewCity.text = it.name
            localData.setCityId(it.id)
            dialog.dismiss()
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                // One request per text change, so typing "abc" sends three requests, for "a", "ab"
                // and "abc".
                model.getCities("region", s.toString(), 1)
            }

        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // design_bottom_sheet is the Material sheet container; making it MATCH_PARENT lets the
            // sheet fill the screen.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window
                ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        // Expanding skips the collapsed peek state, so the full list is shown at once.
        mBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }


    fun getScreenHeight(): Int {
        // Resources.getSystem() reports the whole display height in pixels, not the window's
        // height.
        return Resources.getSystem().displayMetrics.heightPixels
    }

    private fun checkTextViewEmpty(
        fieldInput: TextView,
        errField: TextView,
        fieldUnder: EditText
    ) {
        // Non-empty text gets the success background and hides errField; empty text gets the red
        // background and shows errField.
        if (fieldInput!!.text.toString().isNotEmpty()) {

            fieldInput.setBackgroundResource(R.drawable.rounded_success_input)
            errField.visibility = View.GONE
        } else {

            fieldInput.setBackgroundResource(R.drawable.rounded_red_input)
            errField.visibility = View.VISIBLE
        }
    }
}
