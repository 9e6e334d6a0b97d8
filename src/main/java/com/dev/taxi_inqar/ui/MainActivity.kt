/*
 * Hosts the app's main screen: a navigation drawer beside one fragment container, with a toolbar
 * whose title follows the shown screen. onCreate reads the stored session from LocalData, picks
 * the first screen from the optional "fragment_tag" extra or from the stored role, fills the
 * drawer header, and subscribes to the two view models. A drawer tap shows the progress bar,
 * closes the drawer, and swaps the fragment only when the drawer has finished closing, using
 * displayScreen and crossfade. A role switch goes through AuthViewModel; on success the new role
 * is stored and the activity restarts itself so the menu and start screen are rebuilt for that
 * role.
 */
package com.dev.taxi_inqar.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.delivery.DeliveryTabs
import com.dev.taxi_inqar.ui.driverprofile.DriverProfileFragment
import com.dev.taxi_inqar.ui.history_driver.HistoryDriverTabs
import com.dev.taxi_inqar.ui.historyrides.HistoryRidesFragmentPassenger
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.ui.intercity.driver.IntercityDriversTabs
import com.dev.taxi_inqar.ui.intercity.driver.createrequest.DriverCreateRequestFragment
import com.dev.taxi_inqar.ui.intercity.passenger.IntercityPassengerTabs
import com.dev.taxi_inqar.ui.orders.OrdersFragment
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.ui.profile.ProfileFragment
import com.dev.taxi_inqar.ui.referral.ReferralFragment
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.ui.rules.RulesTabs
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.ui.settings.SettingsFragment
import com.dev.taxi_inqar.ui.socket.SocketFragment
import com.dev.taxi_inqar.ui.support.SupportTabs
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.profileLoadImageNew
import com.dev.taxi_inqar.util.localemanager.WebViewLocaleHelper
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity behind the drawer menu. It receives drawer taps through
 * NavigationView.OnNavigationItemSelectedListener and routes them to displayScreen.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private val TIME_INTERVAL = 2000 // # milliseconds, desired time passed between two back presses.

    // time when the user press the back button of the device
    private var mBackPressed: Long = 0
    /**
     * Created in onCreate with this activity, so it is null until then.
     */
    var helper: WebViewLocaleHelper? = null
    /**
     * Resolved lazily by Koin on first use. It runs the driver and car-model lookups and sends the
     * toolbar-title events observed in onCreate.
     */
    private val modelDriver: OrdersViewModel by viewModel()
    /**
     * Resolved lazily by Koin. It carries the role-switch result, the role-switch error and the
     * avatar upload result.
     */
    private val model: AuthViewModel by viewModel()
    /**
     * Stored session values (role, user id, token, city, avatar, car number and others). Most
     * decisions in this class compare its strings, such as role "driver" or "passenger".
     */
    private val localData: LocalData by inject()
    /**
     * Type code sent by switchNavigationDrawer when the current role is anything other than
     * "passenger".
     */
    private var userType = 0
    /**
     * Type code sent by switchNavigationDrawer when a passenger asks to switch.
     */
    private val driverType = 1
    /**
     * Bitmap put into the header photo when the avatar upload reports success. While it is null, a
     * success changes nothing.
     */
    private var DOCUMENT_PATH: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        helper = WebViewLocaleHelper(this)

        setContentView(R.layout.activity_main)

        // Only the exact stored string "true" keeps the screen on. Any other value, including an
        // empty one, clears the flag.
        if (localData.getActiveLockState() == "true") {
            this.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Default title. setDefaultFragment or displayScreen below may overwrite it, but the
        // "city" and "courier" tags leave it as is.
        val toolbar: Toolbar = findViewById(R.id.toolbarMain)
        toolbar.title = getString(R.string.order_car)

        // The toolbar has to be the support action bar before the ActionBarDrawerToggle below is
        // built on it.
        setSupportActionBar(toolbar)

        val navView: NavigationView = findViewById(R.id.nav_view)
        // A null tint list makes the menu icons keep their own colours instead of one tint.
        navView.itemIconTintList = null

        // Placeholder shown in the header photo while the stored avatar loads.
        val loadingDrawable = getProgressDrawable(this)

        // The drawer header is the first header view (index 0). Its fields are filled after the
        // start screen is chosen.
        val navigationHeaderView = navView.getHeaderView(0)
        val userPhoto = navigationHeaderView.findViewById<CircleImageView>(R.id.ivUserProfile)
        val userName = navigationHeaderView.findViewById<TextView>(R.id.tvName)
        val phone = navigationHeaderView.findViewById<TextView>(R.id.tvPhone)
        val rating = navigationHeaderView.findViewById<TextView>(R.id.tvRating)
        val city = navigationHeaderView.findViewById<TextView>(R.id.tvCity)

        // Chooses the first screen. A missing extra, an empty tag or an unknown tag all fall back
        // to the role's default screen. Each intercity tag only picks the passenger or driver
        // intercity screen; the tag itself is not passed on to the fragment.
        if (intent.hasExtra("fragment_tag")) {
            when (intent.getStringExtra("fragment_tag")) {
                "" -> {
                    setDefaultFragment(navView, toolbar)
                }
                "city" -> {
                    // Goes through switchFragment, so this screen is put on the back stack. It
                    // does not mark a menu item, and the title stays the one set above.
                    switchFragment(
                        HomeFragment.newInstance(
                            false,
                            false,
                            "",
                            "",
                            "",
                            "",
                            ""
                        )
                    )
                }
                "intercity_passenger_filter_to" -> {
                    navView.setCheckedItem(R.id.nav_intercity_pas)
                    displayScreen(R.id.nav_intercity_pas)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_passenger_from" -> {
                    navView.setCheckedItem(R.id.nav_intercity_pas)
                    displayScreen(R.id.nav_intercity_pas)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_passenger_filter_from" -> {
                    navView.setCheckedItem(R.id.nav_intercity_pas)
                    displayScreen(R.id.nav_intercity_pas)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_passenger_to" -> {
                    navView.setCheckedItem(R.id.nav_intercity_pas)
                    displayScreen(R.id.nav_intercity_pas)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_driver_filter_from" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    displayScreen(R.id.nav_intercity_driver)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_driver_from" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    // Marks the intercity-driver item but shows the driver request form.
                    // displayScreen sets the form's own title, and the next line replaces it with
                    // the intercity title.
                    displayScreen(R.id.nav_driver_request)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_driver_to" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    displayScreen(R.id.nav_driver_request)
                    toolbar.setTitle(R.string.intercity)
                }
                "history_driver" -> {
                    navView.setCheckedItem(R.id.nav_history_rides_driver)
                    displayScreen(R.id.nav_history_rides_driver)
                    toolbar.setTitle(R.string.history_rides)
                }
                "settings" -> {
                    navView.setCheckedItem(R.id.nav_setting)
                    displayScreen(R.id.nav_setting)
                    toolbar.setTitle(R.string.settings)
                }
                "delivery" -> {
                    navView.setCheckedItem(R.id.nav_delivery)
                    displayScreen(R.id.nav_delivery)
                    toolbar.setTitle(R.string.delivery)
                }
                "intercity_driver_list_to" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    displayScreen(R.id.nav_intercity_driver)
                    toolbar.setTitle(R.string.intercity)
                }
                "courier" -> {
                    // Like "city", this goes onto the back stack, so the first back press pops it
                    // instead of starting the exit countdown.
                    switchFragment(
                        CourierFragment.newInstance("", "")
                    )
                }
                "intercity_driver_list_from" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    displayScreen(R.id.nav_intercity_driver)
                    toolbar.setTitle(R.string.intercity)
                }
                "intercity_driver_filter_to" -> {
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                    displayScreen(R.id.nav_intercity_driver)
                    toolbar.setTitle(R.string.intercity)
                }
                else -> {
                    setDefaultFragment(navView, toolbar)
                }
            }
        } else {
            setDefaultFragment(navView, toolbar)
        }

        // Loads the stored avatar into the round header image, using the progress drawable until
        // it arrives.
        userPhoto.profileLoadImageNew(localData.getUserAvatar(), loadingDrawable)

        userName.text = localData.getUsername()
        phone.text = localData.getPhone()
        // A stored rating equal to the localized "newbie" label is shown as "0.0". Any other
        // stored text, for example "4.8", is shown unchanged.
        if (localData.getRating() != getString(R.string.newbie)) {
            rating.text = localData.getRating()
        } else {
            rating.text = "0.0"
        }

        city.setOnClickListener {
            // Stores the marker "main" before opening the country picker, so the caller is
            // recorded in LocalData.
            localData.setWhichActivity("main")
            val countryIntent = Intent(this, CountryActivity::class.java)
            startActivity(countryIntent)
        }

        // Both roles show the city line with the stored city.
        if (localData.getRole() == "passenger") {
            city.visibility = View.VISIBLE
            city.text = localData.getCity()
        } else {
            city.visibility = View.VISIBLE
            city.visibility = View.VISIBLE
            city.text = localData.getCity()
        }

        // The only check is an empty stored car number, so the lookup also runs for passenger
        // accounts. The reply arrives in the postGetDriverById observer below.
        if (localData.getCarNumber() == "") {
            modelDriver.getDriverById(localData.getUserId(), "user")
        }

        // Only the value "error" is handled. The message depends on the role at the moment of
        // failure: a driver sees the passenger-switch error, and any other role sees the
        // driver-switch error.
        model.switchUserTypeError.observe(this, Observer {
            when (it) {
                "error" -> {
                    if (localData.getRole() == "driver") {
                        showSwitchError(getString(R.string.passenger_switch_error))
                    } else {
                        showSwitchError(getString(R.string.driver_switch_error))
                    }
                }
            }
        })

        // On success the new role is stored first, because the restarted activity reads it in
        // onCreate to build the menu and pick the default screen. The restart reuses this
        // activity's own intent. Any "fragment_tag" it carried is still there, so that tag is
        // routed again.
        model.switchUserTypePost.observe(this, Observer {
            when (it) {
                "driver" -> {
                    localData.setRole("driver")
                    finish()
                    intent.putExtra("", "")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    navView.setCheckedItem(R.id.nav_intercity_driver)
                }
                "passenger" -> {
                    localData.setRole("passenger")
                    finish()
                    intent.putExtra("", "")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    navView.setCheckedItem(R.id.nav_intercity_pas)
                }
            }
        })
        // Only the value "HomeFragment" resets the toolbar title; other values are ignored.
        modelDriver.fragmentSwitchTitle.observe(this, Observer {
            when (it) {
                "HomeFragment" -> {

                    val titleToolbar: Toolbar = findViewById(R.id.toolbarMain)
                    titleToolbar.title = getString(R.string.order_car)
                }
            }
        })
        // Runs only when the server returned a car number. It caches the number, avatar and driver
        // rating, then asks for the car model by id, whose reply comes to the next observer. The
        // header image was already loaded above, so a new avatar shows on the next creation.
        modelDriver.postGetDriverById.observe(this, Observer {
            if (it.car.car_number != null) {
                localData.setCarNumber(it.car.car_number)
                localData.setUserAvatar(it.user.avatarUrl)
                localData.setDriverRaiting(it.driverRating.toString())
                modelDriver.getCarModel(it.car.model)
            }
        })

        // Stores the first entry as make and model joined by a space, for example make "A" and
        // model "B" give "A B". An empty list leaves the stored model unchanged.
        modelDriver.postCarModel.observe(this, Observer {
            if (!it.isEmpty()) {
                localData.setCarModel(it[0].make + " " + it[0].model)
            }
        })

        // The result is cast to String and compared with the localized success text. Any other
        // text leaves the header photo unchanged.
        model.uploadAvatarPost.observe(this, Observer {
            when (it as String) {
                getString(R.string.photo_success_load) -> {
                    DOCUMENT_PATH?.let { userPhoto.setImageBitmap(it) }
                }
            }
        })

        // Needs the stored role, and must run before the driver-mode switch is wired below because
        // it also retitles that item.
        hideItems()

        // The driver-mode item's action view is a Switch. Both checked states call the same
        // request, so the direction of the switch comes from the stored role, not from the switch
        // position.
        val item: MenuItem = navView.menu.findItem(R.id.nav_driver_mode)

        (item.actionView as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                switchNavigationDrawer()
            } else {
                switchNavigationDrawer()
            }
        }

        // Connects the drawer to the toolbar's navigation button.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(
            toggle
        )

        // Has to come after the toggle is added as a listener, so the button shows the drawer's
        // current open or closed state.
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // Registered last, so drawer taps only arrive once the initial screen and header are set
        // up.
        navigationView.setNavigationItemSelectedListener(this)
    }

    override fun onBackPressed() {
        // Only switchFragment adds back-stack entries. Screens opened by displayScreen replace the
        // container without one, so from them back goes straight to the exit countdown.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            // Double press to exit. With the first press at t=10000, a toast shows and
            // mBackPressed becomes 10000. A second press at 11500 exits, since 12000 > 11500. A
            // press at 12500 instead shows the toast again and restarts the window.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                super.onBackPressed()
                return
            } else {
                Toast.makeText(baseContext, getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT)
                    .show()
            }
            mBackPressed = System.currentTimeMillis()
        }
    }


    /**
     * Builds a new, cancelable, title-less dialog on each call, showing the text with one button
     * that dismisses it.
     */
    private fun showSwitchError(text: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_show_attention)

        val switchPrice: TextView = dialog.findViewById(R.id.tvAttention)
        val ok: Button = dialog.findViewById(R.id.btnAcceptPrice)

        switchPrice.text = text


        ok.setOnClickListener {
            dialog.dismiss()
        }
        val window = dialog.window
        // A transparent window background leaves only the layout's own shape visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Default screen per role: a driver gets the orders list with the availability switch and its
     * icon shown, and a passenger gets the order-car screen with both hidden. Any other stored
     * role leaves the container empty and the title as it was.
     */
    private fun setDefaultFragment(navView: NavigationView, toolbar: Toolbar) {

        if (localData.getRole() == "driver") {
            navView.setCheckedItem(R.id.nav_orders)

            findViewById<Switch>(R.id.switch_available).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.VISIBLE

            displayScreen(R.id.nav_orders)
            // Replaces the title displayScreen just set with the same "busy" string, so the two
            // stay in step.
            toolbar.setTitle(R.string.busy)
        }
        if (localData.getRole() == "passenger") {
            navView.setCheckedItem(R.id.nav_order_car)

            findViewById<Switch>(R.id.switch_available).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

            displayScreen(R.id.nav_order_car)
            toolbar.setTitle(R.string.order_car)
        }
    }

    /**
     * Maps a menu id to a screen. Each fragment branch sets the visibility of the availability
     * switch and its icons, replaces the container without a back-stack entry, and sets the
     * toolbar title. A view that a branch does not touch keeps whatever the previous screen left.
     * An id with no branch does nothing.
     */
    private fun displayScreen(screenId: Int) {
        when (screenId) {
            R.id.nav_orders -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.VISIBLE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, OrdersFragment.newInstance())
                    .commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.busy)
            }
            R.id.nav_order_car -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, SelectScreenFragment.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.order_car)
            }
            R.id.nav_socket -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE
                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, SocketFragment.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                // This title is a literal string, not a string resource, so it does not follow the
                // app language.
                toolbar.title = "Сокеты"
            }
            R.id.nav_delivery -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE
                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, DeliveryTabs.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.delivery)
            }
            R.id.nav_referral -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, ReferralFragment.newInstance()).commit()

                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.referral_system)
            }
            R.id.nav_using_conditions -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, RulesTabs()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.str_using_conditions)
            }
            // Logout: blanks the token, city, name and phone, sets the user id to 0 and clears the
            // active-order flag. Role, avatar and car number stay stored. NEW_TASK with CLEAR_TASK
            // removes this activity from the task when the login screen starts.
            R.id.nav_exit -> {
                localData.setToken("")
                localData.setCity("")
                localData.setUserName("")
                localData.setPhone("")
                localData.setUserId(0)
                localData.setActiveOrder("false")

                val intent = Intent(this, AuthActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            R.id.nav_driver_profile -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, DriverProfileFragment.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.my_profile)
            }
            // This branch leaves the switch icon's visibility as the previous screen left it. Its
            // literal title is overwritten by callers that set the intercity title afterwards.
            R.id.nav_driver_request -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, DriverCreateRequestFragment.newInstance("", "", "")).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = "Заполните заявку"
            }
            R.id.nav_intercity_pas -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, IntercityPassengerTabs.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.intercity)
            }
            R.id.nav_intercity_driver -> {

                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, IntercityDriversTabs.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.intercity)
            }
             R.id.nav_history_rides -> {

                 findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                 findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                 findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                 supportFragmentManager.beginTransaction().replace(R.id.container_fragment, HistoryRidesFragmentPassenger()).commit()
                 val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                 toolbar.title = getString(R.string.history_rides)
            }
             R.id.nav_history_rides_driver -> {


                 findViewById<ImageView>(R.id.iv_intercity_history).visibility = View.GONE

                 findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                 findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                 supportFragmentManager.beginTransaction().replace(R.id.container_fragment, HistoryDriverTabs()).commit()
                 val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                 toolbar.title = getString(R.string.history_rides)
            }

            R.id.nav_profile -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, ProfileFragment.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.my_profile)
            }
            R.id.nav_help -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, SupportTabs.newInstance()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.support)
            }
            R.id.nav_setting -> {


                findViewById<Switch>(R.id.switch_available).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_switch_ic).visibility = View.GONE

                supportFragmentManager.beginTransaction().replace(R.id.container_fragment, SettingsFragment()).commit()
                val toolbar: Toolbar = findViewById(R.id.toolbarMain)
                toolbar.title = getString(R.string.settings)
            }
            // Sends the role-switch request. The screen is not changed here; the reply restarts
            // the activity.
            R.id.nav_driver_mode -> {
                switchNavigationDrawer()
            }
            R.id.nav_own_cabinet -> {
                // Opens the cabinet on top of this activity, leaving the container unchanged.
                startActivity(Intent(this@MainActivity, OwnCabinetActivity::class.java))
            }
        }
    }

    /**
     * Shows the progress bar at once (the container fades out with 0 ms), closes the drawer, and
     * leaves the screen change to a one-shot listener. That way the fragment transaction runs
     * after the drawer has finished sliding. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        crossfade(findViewById<ProgressBar>(R.id.progressBarMain), findViewById<FrameLayout>(R.id.container_fragment), false)

        // Handle navigation view item clicks here.
        val drawerLayout: DrawerLayout? = findViewById(R.id.drawer_layout)
        if (drawerLayout != null) { // We subscribe for DrawerListener

            drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }

                override fun onDrawerOpened(drawerView: View) {

                }

                override fun onDrawerClosed(drawerView: View) {

                    // The rules hide this toolbar; every other screen shows it.
                    findViewById<Toolbar>(R.id.toolbarMain).visibility = View.VISIBLE
                    // Uses the item captured from this call, so each listener shows the screen
                    // that was tapped when it was added.
                    displayScreen(item.itemId)

                    // Fades the container back in over 200 ms and the progress bar out over 200
                    // ms, then sets the bar to GONE.
                    crossfade(findViewById<FrameLayout>(R.id.container_fragment), findViewById<ProgressBar>(R.id.progressBarMain), true)

                    // We unsubscribe from the listener after one call
                    findViewById<DrawerLayout>(R.id.drawer_layout).removeDrawerListener(this)
                }

                override fun onDrawerStateChanged(newState: Int) {}
            })
        }
        // Close drawer
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        // Indicate that item is selected
        return true
    }

    /**
     * Fades viewIn from alpha 0 to 1 in 200 ms and fades viewOut to 0 in 200 ms, or 0 ms when
     * animateViewOut is false, then sets viewOut to GONE. The container and progress bar swap
     * roles between calls. setListener(null) on viewIn removes the GONE listener it may still
     * carry from the previous call, where it was viewOut; otherwise it would hide itself again.
     */
    private fun crossfade(viewIn: View, viewOut: View, animateViewOut: Boolean = true) {
        viewIn.alpha = 0.0f
        viewIn.visibility = View.VISIBLE
        viewIn.bringToFront()

        viewIn.animate()
            .alpha(1.0f)
            .setDuration(200)
            .setListener(null)

        viewOut.animate()
            .alpha(0.0f)
            .setDuration(if (animateViewOut) 200 else 0)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewOut.visibility = View.GONE
                }
            })
    }

    /**
     * Shows the role's items and hides the other role's items. The driver-mode item is retitled to
     * name the mode a switch would lead to. Items a role's branch does not touch keep their layout
     * visibility, and a role other than the two leaves the whole menu as inflated.
     */
    private fun hideItems() {
        val nav_Menu: Menu = findViewById<NavigationView>(R.id.nav_view).menu

        if (localData.getRole() == "passenger") {
            nav_Menu.findItem(R.id.nav_order_car).isVisible = true
            nav_Menu.findItem(R.id.nav_setting).isVisible = true
            nav_Menu.findItem(R.id.nav_using_conditions).isVisible = true
            nav_Menu.findItem(R.id.nav_profile).isVisible = true
            nav_Menu.findItem(R.id.nav_history_rides).isVisible = true


            nav_Menu.findItem(R.id.nav_history_rides_driver).isVisible = false
            nav_Menu.findItem(R.id.nav_driver_mode).setTitle(getString(R.string.driver_mode))


            nav_Menu.findItem(R.id.nav_driver_profile).isVisible = false
            nav_Menu.findItem(R.id.nav_orders).isVisible = false
            nav_Menu.findItem(R.id.nav_own_cabinet).isVisible = false
            nav_Menu.findItem(R.id.nav_raiting).isVisible = false
            nav_Menu.findItem(R.id.nav_delivery).isVisible = false
            nav_Menu.findItem(R.id.nav_referral).isVisible = false
            nav_Menu.findItem(R.id.nav_intercity_driver).isVisible = false
        }
        if (localData.getRole() == "driver") {

            nav_Menu.findItem(R.id.nav_using_conditions).isVisible = true
            nav_Menu.findItem(R.id.nav_intercity_driver).isVisible = true
            nav_Menu.findItem(R.id.nav_history_rides_driver).isVisible = true
            nav_Menu.findItem(R.id.nav_setting).isVisible = true
            nav_Menu.findItem(R.id.nav_driver_mode).setTitle(getString(R.string.passenger_mode))


            nav_Menu.findItem(R.id.nav_driver_profile).isVisible = true
            nav_Menu.findItem(R.id.nav_own_cabinet).isVisible = true
            nav_Menu.findItem(R.id.nav_orders).isVisible = true
            nav_Menu.findItem(R.id.nav_raiting).isVisible = true
            nav_Menu.findItem(R.id.nav_delivery).isVisible = true
            nav_Menu.findItem(R.id.nav_referral).isVisible = true

            nav_Menu.findItem(R.id.nav_order_car).isVisible = false
            nav_Menu.findItem(R.id.nav_profile).isVisible = false
            nav_Menu.findItem(R.id.nav_intercity_pas).isVisible = false
            nav_Menu.findItem(R.id.nav_history_rides).isVisible = false
        }
    }

    /**
     * A passenger asks for driverType (1); any other role, including "driver", asks for userType
     * (0). The outcome arrives through the switchUserTypePost and switchUserTypeError observers
     * set up in onCreate.
     */
    private fun switchNavigationDrawer() {
        when {
            localData.getRole() == "passenger" -> {
                model.switchUserType(localData.getUserId(), driverType)
            }
            else -> {
                model.switchUserType(localData.getUserId(), userType)
            }
        }
    }

    /**
     * Same back-stack pop as onBackPressed, but with no double-press check: with an empty stack it
     * calls the platform back handling directly.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
        return true
    }

    /**
     * On API 21 to 24 the night-mode bits are cleared before the configuration is applied. For
     * example, uiMode 0x21 (night yes, normal type) becomes 0x01, so night mode is left undefined
     * there.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT in 21..24) {
            overrideConfiguration.uiMode =
                (overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Replaces the container with the sliding animations and adds a back-stack entry under one
     * fixed name. Every call adds a new entry, and onBackPressed and onSupportNavigateUp pop them
     * one at a time.
     */
    private fun switchFragment(fragment: Fragment) {
        val tr = supportFragmentManager.beginTransaction()
        tr.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
            .replace(R.id.container_fragment, fragment).addToBackStack("SelectedScreenFragment").commit()
    }
}
