/*
 * A settings screen that hides the host activity's toolbar, opens the navigation drawer from its
 * own menu button, and manages two values kept in LocalData: keep-screen-on and the app language.
 * When the view is created it shows the saved language label and applies or clears the
 * keep-screen-on window flag from the stored string. Toggling the switch flips the stored value
 * and relaunches SplashActivity. Picking a language in the bottom sheet stores its code, hands it
 * to Lingver and restarts the current activity so the new locale takes effect.
 */
package com.dev.taxi_inqar.ui.new_design.settings

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.SplashActivity
import com.dev.taxi_inqar.ui.new_design.support.SupportFragmentNew
import com.dev.taxi_inqar.util.LocalData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yariksoffice.lingver.Lingver

import org.koin.android.ext.android.inject

class SettingsFragmentNew: Fragment() {

    /**
     * Injected lazily through Koin. activeLockState and activeLangValue are read and written here
     * as plain strings.
     */
    private val localData: LocalData by inject()

    companion object {
        fun newInstance() = SettingsFragmentNew()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be an AppCompatActivity, or these casts throw. Both views are looked up in
        // the activity's layout, not in this fragment's.
        val toolbar = (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain)
        val layout = (activity as AppCompatActivity).findViewById<DrawerLayout>(R.id.drawer_layout)

        toolbar.visibility = View.GONE

        view.findViewById<ImageView>(R.id.iv_btn_menu).setOnClickListener {
            layout.openDrawer(Gravity.LEFT)
        }

        view.findViewById<ConstraintLayout>(R.id.clSetLang).setOnClickListener {

            setLangdialog()

        }

        setLocale()

        // Only the exact string "true" counts as on. Any other stored value, including null, takes
        // the else branch and clears the flag.
        if(localData.activeLockState.equals("true")){
            view.findViewById<Switch>(R.id.swKeepScreen).isChecked  = true
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else{
            view.findViewById<Switch>(R.id.swKeepScreen).isChecked  = false
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        }

        // A click has already toggled the switch, but the new state is taken from the stored
        // value, not from isChecked. The switch is then set to match the flipped value before the
        // relaunch.
        view.findViewById<Switch>(R.id.swKeepScreen).setOnClickListener {

                if(localData.activeLockState.equals("true")){
                    view.findViewById<Switch>(R.id.swKeepScreen).isChecked  = false
                    localData?.activeLockState = "false"

                    reloadScreenOn()

                }else{
                    view.findViewById<Switch>(R.id.swKeepScreen).isChecked  = true
                    localData?.activeLockState = "true"

                    reloadScreenOn()
                }

        }

        view.findViewById<TextView>(R.id.tvLangType).setOnClickListener {

            setLangdialog()

        }


    }

    /**
     * A new sheet is built on every call. activity!! throws if the fragment is detached. Each
     * language row does the same four steps with its own code pair, for example Kazakh stores "kk"
     * and calls setNewLocale("kk", "KZ").
     */
    fun setLangdialog(){
        val setLangDialog: BottomSheetDialog
        setLangDialog = BottomSheetDialog(activity!!,R.style.SheetDialog)
        setLangDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        setLangDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setLangDialog.dismissWithAnimation = true
        // Colour 0 is fully transparent, so only the sheet layout's own background shows.
        setLangDialog.getWindow()?.setBackgroundDrawable( ColorDrawable(0))
        setLangDialog!!.setCancelable(true)
        setLangDialog?.setContentView(R.layout.select_lang_type)
        setLangDialog?.show()

        // Views are looked up in the dialog after setContentView. The safe calls skip wiring any
        // row the layout lacks.
        val chooseLangeKaz = setLangDialog.findViewById<TextView>(R.id.tvKazLang)
        chooseLangeKaz?.setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvLangType).text = chooseLangeKaz.text
            setLangDialog.dismiss()
            localData?.activeLangValue = "kk"
            setNewLocale("kk", "KZ")

        }

        val chooseLangeRus = setLangDialog.findViewById<TextView>(R.id.tvRusLang)
        chooseLangeRus?.setOnClickListener {

            requireView().findViewById<TextView>(R.id.tvLangType).text = chooseLangeRus.text

            setLangDialog.dismiss()
            localData?.activeLangValue = "ru"
            setNewLocale("ru", "RU")

        }


        val chooseLangeEng = setLangDialog.findViewById<TextView>(R.id.tvEngLang)
        chooseLangeEng?.setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvLangType).text = chooseLangeEng.text

            setLangDialog.dismiss()
            localData?.activeLangValue = "en"
            setNewLocale("en", "US")

        }

        setLangDialog?.findViewById<ImageView>(R.id.iv_hide)?.setOnClickListener {
            setLangDialog.dismiss()
        }

    }

    /**
     * Maps the stored language code to its label. An unset or unknown code falls to the else
     * branch, which stores "ru", tells Lingver to follow the system locale and shows the Russian
     * label.
     */
    private fun setLocale() {
        when(localData?.activeLangValue){
            "kk" -> {
                requireView().findViewById<TextView>(R.id.tvLangType).text = getString(R.string.settingsSetKaz)
            }
            "ru" -> {
              requireView().findViewById<TextView>(R.id.tvLangType).text = getString(R.string.settingsSetRus)
            }
            "en" -> {
                requireView().findViewById<TextView>(R.id.tvLangType).text = getString(R.string.settingsSetEng)
            }
            else -> {
                localData?.activeLangValue = "ru";
                followSystemLocale();
                requireView().findViewById<TextView>(R.id.tvLangType).text = getString(R.string.settingsSetRus)
            }
        }
    }

    private fun followSystemLocale() {
        val lingver = Lingver.getInstance()
        lingver.setFollowSystemLocale(requireActivity())
    }

    /**
     * Lingver stores the chosen language and country, and the activity restart then reloads
     * resources in that locale.
     */
    private fun setNewLocale(language: String, country: String) {
        val lingver = Lingver.getInstance()
        lingver.setLocale(requireActivity(), language, country)
        // Restart the current activity without animation so the new locale is applied
        Handler().post {
            val intent = activity?.intent
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
            startActivity(intent)
        }
    }

    /**
     * Relaunches SplashActivity with extra "fragment_tag" set to "settings". The window flag
     * itself is applied again in onViewCreated from the stored value.
     */
    fun reloadScreenOn() {

        val intent = Intent(activity as Context, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // ORs SINGLE_TOP into the flags set on the line above, so all three flags apply.
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("fragment_tag", "settings")
        startActivity(intent)
    }
}
