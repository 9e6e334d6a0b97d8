/*
 * Shows the current order's passenger card and lets the driver pick an arrival time of 5, 10, 15
 * or 20 minutes. onViewCreated first reads the order details from the fragment arguments. It then
 * fills the card from LocalData and wires the four time buttons to onClick, which sends the chosen
 * minutes through the shared OrdersViewModel. When the view model reports "success", the observer
 * resets that value and swaps this screen for a DriverStartOrder built from the same order
 * details. An error value is reset and shown as a toast. The Google API, map and location
 * callbacks have empty bodies.
 */
package com.dev.taxi_inqar.ui.driver

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DriverTimeFragment : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private val model: OrdersViewModel by sharedViewModel()
	private val localData: LocalData by inject()
	private lateinit var progressDrawable: CircularProgressDrawable
	/**
	 * Replaced in onViewCreated: it becomes null when there are no arguments and 0 when the bundle
	 * lacks "id". A null id makes onClick send nothing.
	 */
	private var orderId: Int? = 0
	/**
	 * Like orderId, this is null when there are no arguments, and newInstance then leaves "price"
	 * out of the next bundle.
	 */
	var price: Int? = 0
	private var name: String? = null
	private var from: String? = null
	private var to: String? = null
	private var phone: String? = null
	private var avatar: String? = null
	private var coordinatesFrom: String? = null
	private var coordinatesTo: String? = null
	private var options: Boolean? = false
	/**
	 * Maps each time button id to its minutes. A null view or any other id falls through with no
	 * request.
	 */
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.tvFiveMinutes -> {
				orderId?.let { model.sendArriveTime(it, 5) }
			}

			R.id.tvTenMinutes -> {
				orderId?.let { model.sendArriveTime(it, 10) }
			}

			R.id.tvFifteenMinutes -> {
				orderId?.let { model.sendArriveTime(it, 15) }
			}

			R.id.tvTwentyMinutes -> {
				orderId?.let { model.sendArriveTime(it, 20) }
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View =
		inflater.inflate(R.layout.fragment_driver_select_time, container, false)

	@SuppressLint("SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Needs an attached activity, because the !! throws if the fragment has no host.
		progressDrawable = getProgressDrawable(activity!!.applicationContext)
		orderId = arguments?.getInt("id")
		name = arguments?.getString("name")
		from = arguments?.getString("from")
		to = arguments?.getString("to")
		price = arguments?.getInt("price")
		phone = arguments?.getString("phone")
		// Keeps the digits only, so "+7 701 123" is stored as 7701123
		phone?.replace(Regex("[^0-9]"), "")?.let {
			// Besides the no-digit case, a string of more than 19 digits overflows Long and also
			// lands in the catch.
			try {
				// A phone without digits throws here, and the unparsed phone is shown in a toast.
				localData.activeOrderCityPassengerPhone = it.toLong()
			} catch (e: NumberFormatException) {
				Toast.makeText(activity, phone, Toast.LENGTH_SHORT).show()
			}
		}
		avatar = arguments?.getString("avatar")
		coordinatesFrom = arguments?.getString("coordinatesFrom")
		coordinatesTo = arguments?.getString("coordinatesTo")
		// getBoolean returns false when the key is absent, so options is null only when there are
		// no arguments.
		options = arguments?.getBoolean("options")
		// Must run after progressDrawable is assigned, because the avatar load uses it.
		chooseArriveTime()
		// Each listener looks its view up again and passes it to onClick, which dispatches on the
		// view id.
		requireView().findViewById<TextView>(R.id.tvFiveMinutes).setOnClickListener {
			onClick(requireView().findViewById<TextView>(R.id.tvFiveMinutes))
		}

		requireView().findViewById<TextView>(R.id.tvTenMinutes).setOnClickListener {
			onClick(requireView().findViewById<TextView>(R.id.tvTenMinutes))
		}

		requireView().findViewById<TextView>(R.id.tvFifteenMinutes).setOnClickListener {
			onClick(requireView().findViewById<TextView>(R.id.tvFifteenMinutes))
		}

		requireView().findViewById<TextView>(R.id.tvTwentyMinutes).setOnClickListener {
			onClick(requireView().findViewById<TextView>(R.id.tvTwentyMinutes))
		}
		model.sendTimeValue.observe(this, Observer {
			if (it == "success") {
				// Resetting to null before navigating stops a later observer from getting the same
				// replayed LiveData value and navigating a second time.
				model.sendTimeValue.value = null
				// Runs only while an activity is attached. The next screen gets the values read
				// from the arguments, not the ones shown from LocalData.
				activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_fragment,
						newInstance(name, from, to, price, orderId, phone, avatar, coordinatesFrom, coordinatesTo, options))?.commit()
			}
		})

		model.sendTimeValueError.observe(this, Observer {
			if (it != null) {
				// Cleared for the same reason as the success value, so one error shows only one
				// toast.
				model.sendTimeValueError.value = null
				Toast.makeText(activity, R.string.order_status_error, Toast.LENGTH_SHORT).show()
			}
		})
	}

	/**
	 * Fills the card from LocalData rather than from the fragment arguments, so it shows whatever
	 * order values LocalData currently holds. It needs the view and progressDrawable to exist
	 * already.
	 */
	private fun chooseArriveTime() {
		requireView().findViewById<CircleImageView>(R.id.getOrderProfileImage).loadImage(
			localData.activeOrderCityUserAvatar,
			progressDrawable
		)
		requireView().findViewById<TextView>(R.id.getOrderTvFrom).text = localData.activeOrderCityUserAddressFrom
		requireView().findViewById<TextView>(R.id.getOrderTvTo).text = localData.activeOrderCityUserAddressTo
		requireView().findViewById<TextView>(R.id.getOrderTvPrice).text = localData.activeOrderCityUserOrderPrice
		requireView().findViewById<TextView>(R.id.getOrderTvName).text = localData.activeOrderCityUserName
	}

	override fun onConnected(bundle: Bundle?) {
	}

	override fun onConnectionSuspended(i: Int) {}
	override fun onConnectionFailed(connectionResult: ConnectionResult) {}
	override fun onLocationChanged(location: Location?) {}
	override fun onMapReady(googleMap: GoogleMap?) {

	}

	/**
	 * newInstance builds a DriverStartOrder whose bundle uses the same keys this fragment reads,
	 * so both screens share one argument layout.
	 */
	companion object {
		/**
		 * Creates a DriverStartOrder fragment
		 * with the given order details as arguments.
		 */
		fun newInstance(
			name: String?,
			from: String?,
			to: String?,
			price: Int?,
			orderId: Int?,
			phone: String?,
			avatar: String?,
			coordinates_from: String?,
			coordinates_to: String?,
			options: Boolean?
		): DriverStartOrder {
			val order =
					DriverStartOrder()
			val args = Bundle()
			// Null Int and Boolean values are left out rather than stored. A reader calling
			// getInt("id") on the new bundle then gets 0, while null strings are stored as null.
			if (orderId != null) {
				args.putInt("id", orderId)
			}
			args.putString("name", name)
			args.putString("from", from)
			args.putString("to", to)
			if (price != null) {
				args.putInt("price", price)
			}
			args.putString("phone", phone)
			args.putString("avatar", avatar)
			args.putString("coordinatesFrom", coordinates_from)
			args.putString("coordinatesTo", coordinates_to)
			if (options != null) {
				args.putBoolean("options", options)
			}
			order.arguments = args
			return order
		}
	}
}
