/*
 * Settings screen that shows stored preferences from LocalData in switches and language labels,
 * and writes the user's changes back. The mixed-order filter is changed through the
 * activity-shared DeliveryViewModel, whose value and error LiveData then set the switch and the
 * stored string. Keep-screen-on and language changes are stored and then restart the app flow,
 * through SplashActivity or by relaunching the host activity's own intent. Logout clears the
 * stored session fields and opens AuthActivity. Flags are kept as the strings "true"/"false" and
 * languages as "ru", "kk" or "en"; any other stored value is replaced with a default when the view
 * is created.
 */
package com.dev.taxi_inqar.ui.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.SplashActivity
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.util.LocalData
import com.yariksoffice.lingver.Lingver

import kotlinx.android.synthetic.main.fragment_settings.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SettingsFragment : Fragment() {

    private val localData: LocalData by inject()
    private lateinit var sendViewModel: SettingsViewModel
    /**
     * Koin's sharedViewModel scopes this to the host activity, so toggle results and errors come
     * from the same instance other fragments of that activity use.
     */
    private val deliveryModel by sharedViewModel<DeliveryViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        sendViewModel =
            ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empties the "fragment_tag" extra on the host intent; reloadScreenOn and setNewLocale set
        // it to "settings" just before they restart.
        activity?.intent?.putExtra("fragment_tag", "")

        // Any stored value other than "true" or "false", such as an unset one, is stored as "true"
        // and shown as checked.
        when (localData.mixedOrderStatus){
            "false" -> requireView().switchTurningFilter.isChecked = false

            "true" -> requireView().switchTurningFilter.isChecked = true
            else
            ->{
                localData.mixedOrderStatus = "true"
                requireView().switchTurningFilter.isChecked=true
            }
        }
        /*=====================================Screen on================================*/

        if (localData.activeLockState == "true"){
            requireView().switchTurningSwitch.isChecked=true
            // The window flag is applied each time the view is created, which is how a stored
            // choice takes effect after reloadScreenOn restarts the flow.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else{
            requireView().switchTurningSwitch.isChecked=false
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // A click does not write mixedOrderStatus; the request goes to the view model, and the two
        // observers at the end of this method store the result or restore the switch.
        requireView().switchTurningFilter.setOnClickListener {
            deliveryModel.switchMixedOrderMode()

        }
        // Passengers never see the order filter, its label or the general-list label.
        if (localData.role =="passenger"){
            requireView().tvOrdersFilter.visibility=View.GONE
            requireView().tvLabelGeneralList.visibility=View.GONE
            requireView().switchTurningFilter.visibility=View.GONE
        }
        requireView().tvAppVersionName.text = "${getString(R.string.version)} ${getString(R.string.app_version_name)}"
        // Flips the stored flag and then restarts through SplashActivity, so the keep-screen-on
        // block above runs again with the new value.
        requireView().switchTurningSwitch.setOnClickListener{
            if (localData.activeLockState == "true"){
                requireView().switchTurningSwitch.isChecked=false
                this.localData.activeLockState = "false"
                reloadScreenOn()
            }else{
                requireView().switchTurningSwitch.isChecked=true
                this.localData.activeLockState = "true"
                reloadScreenOn()
            }

        }

        /*===============================Language=============================================*/

        when (localData.activeLangValue) {
            "ru" -> {
                // Only one language label is drawn in the active colour; the other two use the
                // normal text colour.
                requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
                requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                requireView().tvLangKz.setTextColor( ContextCompat.getColor(activity!!, R.color.colorText))
            }
            "kk" -> {
                requireView().tvLangKz.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color) )
                requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            }
            "en" -> {
                requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
                requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                requireView().tvLangKz.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            }
            else -> {
                // An unknown stored language is saved as "ru" and highlighted as Russian, while
                // Lingver is switched to following the system locale.
                localData.activeLangValue = "ru"
                followSystemLocale()
                requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
                requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                requireView().tvLangKz.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            }
        }

        requireView().tvLogout.setOnClickListener {
            val exitString = getString(R.string.exit_str_msg)
            exitDialog(exitString)
        }
        // Each language label highlights itself, stores its code and applies the locale, with
        // "KZ", "US" or "RU" as the country part.
        requireView().tvLangKz.setOnClickListener {
            requireView().tvLangKz.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
            requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            localData.activeLangValue = "kk"
            setNewLocale("kk","KZ")
        }
        requireView().tvLangEn.setOnClickListener {
            requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
            requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            requireView().tvLangKz.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            localData.activeLangValue = "en"
            setNewLocale("en","US")
        }
        requireView().tvLangRu.setOnClickListener {
            requireView().tvLangRu.setTextColor(ContextCompat.getColor(activity!!, R.color.active_lang_color))
            requireView().tvLangEn.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
            requireView().tvLangKz.setTextColor( ContextCompat.getColor(activity!!, R.color.colorText))
            localData.activeLangValue = "ru"
            setNewLocale("ru","RU")
        }
        // After a toggle, this observer is what keeps the switch and the stored "true"/"false"
        // string in step with the view model's value.
        deliveryModel.switchMixedOrderValue.observe(viewLifecycleOwner, Observer {
            if (it){
                requireView().switchTurningFilter.isChecked=true
                localData.mixedOrderStatus = "true"
            }else{

                requireView().switchTurningFilter.isChecked=false
                localData.mixedOrderStatus = "false"
            }
        })
        // On failure the message is shown and the switch goes back to the stored value, because
        // the click has already flipped it; an unknown stored value leaves it unchecked.
        deliveryModel.switchMixedOrderError.observe(viewLifecycleOwner, Observer {
            context?.toast(it)
            when (localData.mixedOrderStatus){
                "false" -> requireView().switchTurningFilter.isChecked = false

                "true" -> requireView().switchTurningFilter.isChecked = true
                else -> requireView().switchTurningFilter.isChecked = false
            }
        })

    }
    /**
     * CLEAR_TOP with SINGLE_TOP and NEW_TASK brings SplashActivity to the top of the task, and the
     * "settings" extra goes with it.
     */
    fun reloadScreenOn() {
        val intent = Intent(activity, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("fragment_tag", "settings")
        startActivity(intent)
    }
    /**
     * Long-duration toast, used for the error messages from the mixed-order observer.
     */
    fun Context.toast(message: String){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
    /**
     * Builds a custom yes/no dialog from the dialog_after_call_passenger layout; the window
     * background is made transparent before the content is set, and the dialog can be dismissed
     * with back.
     */
    fun exitDialog(message: String) {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_after_call_passenger)
        val btnYes = dialog.findViewById(R.id.btnYes) as Button
        val btnNo = dialog.findViewById(R.id.btnNo) as Button
        (dialog.findViewById(R.id.tvDialog) as TextView).text = message
        btnYes.setOnClickListener {
            // Logout resets the stored session: strings are emptied, activeOrder becomes "false",
            // role becomes "passenger", and the numeric ids and balance become 0.
            localData.token = ""
            localData.city = ""
            localData.username = ""
            localData.phone = ""
            localData.socketKey = ""
            localData.carNumber = ""
            localData.activeOrder = "false"
            localData.userId = 0
            localData.role = "passenger"
            localData.driverId = 0
            localData.passengerId = 0
            localData.userBalance = 0
            localData.userId = 0
            // AuthActivity is started with task-clearing flags and the host activity is finished
            // before the dialog is dismissed.
            val intent = Intent(activity, AuthActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            activity?.finish()
            dialog.dismiss()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /*====================================lang===========================================================*/
    private fun setNewLocale(language: String, country: String ) {
        // Lingver applies the locale to the activity before the restart below is queued.
        Lingver.getInstance().setLocale(activity!!, language, country)
        // Handler() binds to the calling thread's looper, so the restart is queued and runs after
        // this click handler returns.
        Handler().post {
            val intent = activity?.intent
            // Reuses the host's own intent and clears the task, so only a fresh copy of that
            // activity remains in the new locale.
            intent?.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            // To disable changing language animation
            activity?.overridePendingTransition(0, 0)
            // overridePendingTransition(0, 0) is called both before and after finish so that no
            // animation runs while leaving.
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
            // activity.intent is the same object held in intent, so this extra is part of the
            // intent started on the next line.
            activity?.intent?.putExtra("fragment_tag", "settings")
            startActivity(intent)
        }
    }

    private fun followSystemLocale() {
        // Hands locale selection to Lingver's follow-system mode; called only when the stored
        // language is not recognised.
        Lingver.getInstance().setFollowSystemLocale(activity!!)
    }
}
