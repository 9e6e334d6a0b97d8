/*
 * Runs the first step of user sign-up, where the user enters a name, picks a city and types a
 * masked phone number. Each field gets a red or success border and an error label from small
 * checks that run on focus, text change and submit. check() validates the fields in order. On
 * success it saves name and phone to localData and asks RegistrationViewModel to send a code. The
 * activity then starts RegistrationVerifyCodeActivity when regSendCodeValue emits, or shows a
 * toast when regSendCodeError emits. Cities are picked in a bottom sheet, and the picked city's id
 * is written to localData.cityId.
 */
package com.dev.taxi_inqar.ui.new_design.registration.user_registration

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.auth.SignInActivity
import com.dev.taxi_inqar.ui.new_design.auth.afterTextChanged
import com.dev.taxi_inqar.ui.new_design.auth.cities.CityAdapter
import com.dev.taxi_inqar.ui.new_design.registration.RegistrationViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.santalu.maskara.widget.MaskEditText
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegistrationMain :  AppCompatActivity() {
    /**
     * Only getPage sets this, to true; no code in this class sets it back to false.
     */
    var isLoading : Boolean = false

    var mLayoutManager: LinearLayoutManager? = null
    private val  model:RegistrationViewModel by viewModel()
    private val  localData : LocalData by inject()
    var pageCount : Int = 1
    var maxCount : Int? = 1



    /**
     * The LiveData observers are registered once per activity creation and are tied to this
     * activity's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_main)
        mLayoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)


        findViewById<ImageView>(R.id.ivBackToSignBtn).setOnClickListener {
            back_btn()
        }

        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            back_btn()
        }



        findViewById<TextView>(R.id.tvCity).setOnClickListener {
            // The sheet appears asynchronously, so the check on the next line sees the city text
            // from before this choice; an empty city turns red on the first tap.
            FullBottomSheetDialogFragment().show(supportFragmentManager,"search_dialog")
            checkTextViewEmpty(findViewById(R.id.tvCity), findViewById(R.id.tvErrorCity), findViewById(R.id.etPhoneForgotPass))
        }

        // The focus flag is ignored, so the name is re-checked both when the field gains focus and
        // when it loses it; an empty name turns red as soon as it is focused.
        findViewById<EditText>(R.id.etName).setOnFocusChangeListener{ view, onCheck ->
            setOnFocusChangeListener(findViewById(R.id.etName), findViewById(R.id.tvErrorName), findViewById(R.id.tvCity))
        }

        findViewById<EditText>(R.id.etName).afterTextChanged { afterTextChanged(findViewById(R.id.etName), findViewById(R.id.tvErrorName), findViewById(R.id.tvCity)) }
        // Focus only ever marks an empty phone as an error; the success state comes from the text
        // watcher below.
        findViewById<MaskEditText>(R.id.etPhoneForgotPass).setOnFocusChangeListener{ view, onCheck ->
            onFocusForMaskPhone()
        }
        findViewById<MaskEditText>(R.id.etPhoneForgotPass).afterTextChanged {
            afterTextChangedForMaskPhone()
        }

        findViewById<Button>(R.id.btnVerifCode).setOnClickListener {
            check()
        }




        // Every emission starts the verify screen, whatever its value, including null.
        model.regSendCodeValue.observe(this, Observer {
            val intent = Intent(this,RegistrationVerifyCodeActivity::class.java)
            startActivity(intent)

        })

        // Null errors are skipped, so clearing the error value shows no toast.
        model.regSendCodeError.observe(this, Observer {
            it?.let {
                Utils.toastLong(this,it)
            }
        })




    }

    /**
     * The first branch catches any empty field, marks all three at once and shows a single toast.
     * Later branches then show one specific error, in order: name, then phone. For example, a name
     * of " A " trims to "A", length 1, and fails the name-length branch.
     */
    fun check(){
        if (findViewById<EditText>(R.id.etName).text.trim().length < 1 || findViewById<TextView>(R.id.tvCity).text.length < 1 || findViewById<MaskEditText>(R.id.etPhoneForgotPass).text.toString().length < 1){
            setOnFocusChangeListener(findViewById(R.id.etName), findViewById(R.id.tvErrorName), findViewById(R.id.tvCity))

            checkTextViewEmpty(findViewById(R.id.tvCity), findViewById(R.id.tvErrorCity), findViewById(R.id.etPhoneForgotPass))

            onFocusForMaskPhone()

            Utils.toastShort(this,getString(R.string.fill_all_fields))


        }else if (findViewById<EditText>(R.id.etName).text.trim().length < 2){

            Utils.showError(findViewById<EditText>(R.id.etName),
                findViewById<TextView>(R.id.tvErrorName),getString(R.string.min_name_length))


        }else if (Utils.replaceMask(findViewById<MaskEditText>(R.id.etPhoneForgotPass)).length < 11){

            Utils.showError(findViewById<MaskEditText>(R.id.etPhoneForgotPass),
                findViewById<TextView>(R.id.tvErrorPhone),getString(R.string.not_valid_phone))
        }
        else if (findViewById<TextView>(R.id.tvCity).text.length == 0){

            Utils.showError(findViewById<TextView>(R.id.tvCity),
                findViewById<TextView>(R.id.tvErrorCity),getString(R.string.select_city))


        }
        else {

            // The name is stored trimmed, and the length rules above also ignore surrounding spaces.
            localData.userName = findViewById<EditText>(R.id.etName).text.toString().trim()
            // The same unmasked value is stored and sent, so the verify step sees the number
            // exactly as it was requested.
            localData.phone = Utils.replaceMask(findViewById<MaskEditText>(R.id.etPhoneForgotPass))
            model.registrationSendCode(Utils.replaceMask(findViewById<MaskEditText>(R.id.etPhoneForgotPass)))
        }

    }

    /**
     * startActivity does not finish this activity, so it stays on the back stack under the sign-in
     * screen.
     */
    private fun back_btn(){
        val intent = Intent(this,SignInActivity::class.java)
        startActivity(intent)
    }

    /**
     * Despite its name, this registers no listener. It paints fieldInput red and shows errField
     * when the text is exactly empty, and shows the success border otherwise.
     */
    private fun setOnFocusChangeListener(fieldInput:TextView, errField: TextView, fieldUnder: TextView?=null) {
        if (fieldInput.text.toString() == ""){
            fieldInput.setBackgroundResource(R.drawable.rounded_red_input)
            errField.visibility = View.VISIBLE

        }else{
            fieldInput.setBackgroundResource(R.drawable.rounded_success_input)
            errField.visibility = View.GONE
        }
    }

    /**
     * Same rule as the method above, used from the name field's text watcher.
     */
    private fun afterTextChanged(fieldInput:EditText, errField: TextView, fieldUnder: TextView?=null ) {
        if (fieldInput.text.isNotEmpty()){
            fieldInput.setBackgroundResource(R.drawable.rounded_success_input)
            errField.visibility = View.GONE

        }else{
            fieldInput.setBackgroundResource(R.drawable.rounded_red_input)

            errField.visibility = View.VISIBLE
        }
    }

    /**
     * Used for the city label, which is only filled by a selection, never typed.
     */
    private fun checkTextViewEmpty(fieldInput:TextView, errField: TextView, fieldUnder: EditText) {
        if (fieldInput.text.toString().isNotEmpty()){
            fieldInput.setBackgroundResource(R.drawable.rounded_success_input)
            errField.visibility = View.GONE
        }else{
            fieldInput.setBackgroundResource(R.drawable.rounded_red_input)
            errField.visibility = View.VISIBLE
        }
    }



    /**
     * Only sets the error state; it never clears it, so focus alone cannot turn the phone field
     * green.
     */
    private fun onFocusForMaskPhone() {
        if (findViewById<MaskEditText>(R.id.etPhoneForgotPass).text.toString() == ""){

            findViewById<MaskEditText>(R.id.etPhoneForgotPass).setBackgroundResource(R.drawable.rounded_red_input)
            findViewById<TextView>(R.id.tvErrorPhone).visibility = View.VISIBLE

        }
    }

    /**
     * The red border set first is always replaced by one of the branches below, so the final state
     * depends only on whether the text is empty.
     */
    private fun afterTextChangedForMaskPhone() {
        findViewById<MaskEditText>(R.id.etPhoneForgotPass).setBackgroundResource(R.drawable.rounded_red_input)

        if (findViewById<MaskEditText>(R.id.etPhoneForgotPass).text.toString().isNotEmpty()){

            findViewById<MaskEditText>(R.id.etPhoneForgotPass).setBackgroundResource(R.drawable.rounded_success_input)
            findViewById<TextView>(R.id.tvErrorPhone).visibility = View.GONE

        }else{
            findViewById<MaskEditText>(R.id.etPhoneForgotPass).setBackgroundResource(R.drawable.rounded_red_input)
            findViewById<TextView>(R.id.tvErrorPhone).visibility = View.VISIBLE
        }
    }






    /**
     * Builds the city picker sheet and requests page 1 of cities with an empty search. The error,
     * value and progress observers use the activity as owner. Each call therefore adds new
     * observers that outlive the dismissed dialog.
     */
    private fun showCityDialog(){


        val dialog = BottomSheetDialog(this,R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.dismissWithAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        dialog.setCancelable(true)
        val behavior = dialog.behavior
        // The sheet opens fully expanded instead of peeking.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        dialog.setContentView(R.layout.choose_city)

        val iv_hide: ImageView? = dialog.findViewById(R.id.iv_hide)
        val rcView_city: RecyclerView? = dialog.findViewById(R.id.rcView_city)
        val progressBarCity: ProgressBar? = dialog.findViewById(R.id.progressBarCities)
        val et_search: EditText? = dialog.findViewById(R.id.et_search)

        val cityAdapter = CityAdapter()

        model.getCities("region", "", 1)


        model.citiesError.observe(this, Observer {
            Utils.toastShort(this,it)
        })

        // Each emission replaces the adapter data and re-assigns the adapter and a new layout
        // manager. The !! on cities throws if a response carries no cities.
        val chooseData: (RegistrationViewModel.CityResponse) -> Unit = { it ->
            cityAdapter.setData(it.cities!!.data.toMutableList())
            rcView_city?.adapter = cityAdapter
            rcView_city?.layoutManager = LinearLayoutManager(this)

        }

        model.citiesValue.observe(this, Observer {
            chooseData(it)
        })

        // The progress bar follows the ViewModel's isLoading flag; null events are ignored.
        model.responseEvent.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    Utils.showProgress(progressBarCity!!)
                } else {
                    Utils.hideProgress(progressBarCity!!)
                }
            }
        })



        iv_hide?.setOnClickListener { dialog.dismiss() }

        // A picked city fills the label and stores its id. The label is then re-checked so the
        // city error clears before the sheet closes.
        cityAdapter.onItemClick = { it ->

            findViewById<TextView>(R.id.tvCity).text = it.name
            localData.cityId = it.id
            checkTextViewEmpty(findViewById<TextView>(R.id.tvCity), findViewById<TextView>(R.id.tvErrorCity),findViewById<MaskEditText>(R.id.etPhoneForgotPass))

            dialog.dismiss()
        }

        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Every text change requests page 1 again with the current search text.
            override fun onTextChanged(search: CharSequence?, p1: Int, p2: Int, p3: Int) {
                model.getCities("region", search.toString(), 1
                )
            }

        })



        dialog.show()

    }

    /**
     * Only marks loading and shows the given bar; it requests no data itself.
     */
    fun getPage(progressBar: ProgressBar) {
        isLoading = true
        progressBar.visibility = View.VISIBLE
    }



}
