/*
 * Shows a bottom sheet describing one service, filling its title, image, price and labels from the
 * "type" argument, and opens the matching screen when its button is pressed. onCreate applies the
 * sheet style, then onCreateDialog builds the dialog and stores the argument in the type field.
 * Both the content switch and the button handler branch on that field. Fragment destinations go
 * through switchFragment, which swaps the host activity's container and records a back-stack
 * entry, while "delivery" starts a separate activity. Any other or missing type keeps the layout's
 * default content, and the button only dismisses.
 */
package com.dev.taxi_inqar.ui.select_type

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Button
import android.widget.TextView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.intercity.passenger.IntercityPassengerTabs
import com.dev.taxi_inqar.ui.shop.ShopActivity
import com.dev.taxi_inqar.ui.to_gis.PassengerOrderFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowInfoFragment : BottomSheetDialogFragment() {

    /**
     * Read again inside the click handler, so its value at click time picks the destination.
     */
    var type: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created after it, so it has to run here, before
        // onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val view = View.inflate(context, R.layout.opened_card_dialog, null)
        // Peek height becomes the full display height and the collapsed state is skipped, so the
        // sheet opens expanded and a downward drag dismisses it instead of collapsing it. On a
        // display 1920 pixels tall, peekHeight becomes 1920.
        val deviceDisplay = DisplayMetrics()
        requireActivity().windowManager?.defaultDisplay?.getMetrics(deviceDisplay)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.peekHeight = deviceDisplay.heightPixels
        dialog.behavior.skipCollapsed = true
        dialog.setContentView(view)

        // A missing bundle or key leaves type null, which matches no branch below.
        type = arguments?.getString("type") ?: null

        dialog.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.attributes?.windowAnimations = R.style.DialogAnimation_2
        }

        // The lookups run on the dialog after setContentView, and the !! makes any id missing from
        // opened_card_dialog throw here.
        val ivHide = dialog.findViewById<ImageView>(R.id.ivHide)!!
        val ivHideTop = dialog.findViewById<ImageView>(R.id.iv_hide)!!
        val ivImage = dialog.findViewById<ImageView>(R.id.ivDialogImage)!!
        val btnGoScreen = dialog.findViewById<Button>(R.id.btnGoToScreen)!!
        val tvFirstLabel = dialog.findViewById<TextView>(R.id.tvFirstLabel)!!
        val tvSecondLabel = dialog.findViewById<TextView>(R.id.tvSecondLabel)!!
        val tvThirdLabel = dialog.findViewById<TextView>(R.id.tvThirdLabel)!!
        val tvForthLabel = dialog.findViewById<TextView>(R.id.tvForthLabel)!!
        val tvTitle = dialog.findViewById<TextView>(R.id.tvMainTitle)!!
        val tvDescr = dialog.findViewById<TextView>(R.id.tvDescrCard)!!
        val tvMinPrice = dialog.findViewById<TextView>(R.id.tvMinPrice)!!

        // Each branch sets the visibility of the third and fourth labels itself, so a branch does
        // not depend on the layout defaults. "intercity" and "delivery" fill three labels, blank
        // the price and hide the fourth label. "city" and "courier" fill all four labels and the
        // from_300 price.
        when (type) {

            "city" -> {
                tvTitle.text = getString(R.string.city)
                tvMinPrice.text = getString(R.string.from_300)
                ivImage.setImageResource(R.drawable.ic_img_city_dialog)
                tvDescr.text = getString(R.string.city_descr_card)
                tvFirstLabel.text = getString(R.string.first_card_one_item)
                tvSecondLabel.text = getString(R.string.first_card_two_item)
                tvThirdLabel.text = getString(R.string.first_card_third_item)
                tvForthLabel.text = getString(R.string.first_card_forth_item)
                tvThirdLabel.visibility = View.VISIBLE
                tvForthLabel.visibility = View.VISIBLE

            }

            "intercity" -> {
                tvTitle.text = getString(R.string.intercity)
                ivImage.setImageResource(R.drawable.ic_img_intercity_dialog)
                tvMinPrice.text = ""
                tvDescr.text = getString(R.string.intercity_descr_card)
                tvFirstLabel.text = getString(R.string.third_card_one_item)
                tvSecondLabel.text = getString(R.string.third_card_two_item)
                tvThirdLabel.text = getString(R.string.third_card_third_item)
                tvForthLabel.visibility = View.GONE
                tvThirdLabel.visibility = View.VISIBLE

            }


            "delivery" -> {
                tvTitle.text = getString(R.string.delivery)
                ivImage.setImageResource(R.drawable.ic_img_delivery_dialog)
                tvMinPrice.text = ""
                tvDescr.text = getString(R.string.delivery_descr_card)
                tvFirstLabel.text = getString(R.string.four_card_one_item)
                tvSecondLabel.text = getString(R.string.four_card_two_item)
                tvThirdLabel.text = getString(R.string.four_card_third_item)
                tvThirdLabel.visibility = View.VISIBLE
                tvForthLabel.visibility = View.GONE

            }


            "courier" -> {
                tvTitle.text = getString(R.string.courier)
                ivImage.setImageResource(R.drawable.ic_img_courier_dialog_png)
                tvMinPrice.text = getString(R.string.from_300)
                tvDescr.text = getString(R.string.courier_descr_card)
                tvFirstLabel.text = getString(R.string.second_card_one_item)
                tvSecondLabel.text = getString(R.string.second_card_two_item)
                tvThirdLabel.text = getString(R.string.second_card_third_item)
                tvForthLabel.text = getString(R.string.second_card_forth_item)
                tvThirdLabel.visibility = View.VISIBLE
                tvForthLabel.visibility = View.VISIBLE
            }

        }

        // Both hide icons only dismiss, with no navigation.
        ivHide.setOnClickListener { dialog.dismiss() }
        ivHideTop.setOnClickListener { dialog.dismiss() }

        btnGoScreen.setOnClickListener {

            // The transaction or activity start is issued before dismiss. switchFragment works on
            // the activity's fragment manager, so the new screen does not belong to this dialog
            // fragment.
            when (type) {

                "city" -> switchFragment(PassengerOrderFragment())

                "intercity" -> switchFragment(IntercityPassengerTabs.newInstance())

                "delivery" -> startActivity(Intent(activity!!, ShopActivity::class.java))

                "courier" -> switchFragment(CourierFragment.newInstance("", ""))

            }

            dialog.dismiss()

        }

        return dialog
    }

    /**
     * Each call in the safe-call chain stops quietly when no activity is attached. Otherwise the
     * call replaces whatever occupies container_fragment, plays the slide animations, and adds a
     * "SelectedScreenFragment" back-stack entry, so Back restores the previous screen.
     */
    private fun switchFragment(fragment: androidx.fragment.app.Fragment){
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
            ?.replace(R.id.container_fragment, fragment )
            ?.addToBackStack("SelectedScreenFragment")
            ?.commit()
    }

    /**
     * Uses the same full-display heightPixels measure as the peek height above. A null context
     * throws at the !!, and a non-Activity context fails the cast.
     */
    private fun getWindowHeight(): Int {
        // Window height in pixels
        val displayMetrics = DisplayMetrics()
        (context as Activity?)!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
}
