/*
 * Shows a booked ride that has not finished yet. The screen has a map with the itinerary and the
 * bus's live position, a bottom sheet of ride details, and menu actions to cancel, rebook or
 * change seats. The booking arrives as JSON in the launching intent. Ralbetia.rideInfoService is
 * then started with it and calls back through didUpdateRideInfo or didFailedUpdate, which refresh
 * the sheet and redraw the map. Taps in the bottom sheet zoom the map and reveal a back arrow that
 * restores the overall view. Cancelling is a chain of API calls: cancel, load reasons, send the
 * chosen reason, then close the screen.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager.DataType
import io.ralbetia.managers.analytics.PAnalyticsManager.EventType
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import io.ralbetia.models.backend.PDriverLocation
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.bottomridedetails.RideDetailsActionsDelegate
import io.ralbetia.padamvx.rideinfo.bottomridedetails.bottomsheet.UpcomingRideBottomSheet
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.AssistanceDialogActionsDelegate
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.RideAssistanceDialog
import io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking.cancelbooking.CancellationReasonBookingView
import io.ralbetia.padamvx.rideinfo.upcomingride.changeseats.ChangeSeatsView
import io.ralbetia.padamvx.utils.map.DirectionType
import io.ralbetia.padamvx.utils.map.MapFragment
import io.ralbetia.padamvx.utils.map.MapStateListenerDelegate
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PRideInfoServiceDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.activity_current_ride.*
import org.json.JSONObject

/**
 * Acts as listener for the map, the ride info service, the bottom sheet, the location button and
 * the assistance dialog, so all their callbacks land on this one instance and share mBooking and
 * mapDelegate.
 */
class UpcomingRideActivity : ActivityNode(),
	MapStateListenerDelegate,
	PRideInfoServiceDelegate,
	RideDetailsActionsDelegate,
	LocationButtonDelegate,
	AssistanceDialogActionsDelegate {

	override val name = "Activity_CURRENTRIDE"
	/**
	 * Reused as the FROM value of every analytics payload built here and as the screen name for
	 * click tracking.
	 */
	private val SCREEN_NAME = PVXAnalyticsManager.Screen.MY_RIDE.rawValue()
	/**
	 * Created in fetchCurrentBooking and dismissed in both ride info callbacks, which assume it is
	 * already set.
	 */
	private lateinit var mLoading: AlertDialog
	/**
	 * Replaced by the server's copy after a seat change, so later map redraws and API calls use
	 * the updated booking.
	 */
	private lateinit var mBooking: PBooking
	/**
	 * Set in initMap; the location paths check isInitialized, while the zoom paths assume the map
	 * already exists.
	 */
	private lateinit var mapDelegate: MapActions
	private lateinit var upcomingRideBottomSheet: UpcomingRideBottomSheet
	/**
	 * Null until the seat dialog is first opened; each opening replaces it with a new dialog.
	 */
	private var changeBookingSeatDialog: BottomSheetDialog? = null


	companion object {
		/**
		 * Key of the booking JSON string inside the incoming extras map, and also the key of the
		 * booking passed on to the modify page.
		 */
		const val EXTRA_BOOKING = "extra-booking"
		/**
		 * Request code that onRequestPermissionsResult matches before acting on a permission
		 * result.
		 */
		private const val REQUEST_CODE_PERMISSION_LOCATION = 1

	}


	/*
	* Override ActivityNode functions
	* -------------------------------------------------------------------------------------------
	* */
	override fun onCreate(savedInstanceState: Bundle?) {
		// Layout and toolbar are set before super.onCreate. getBookingFromData must run before
		// initView because the bottom sheet and the ride info service both read mBooking.
		setContentView(R.layout.activity_current_ride)
		setSupportActionBar(toolbar)

		super.onCreate(savedInstanceState)
		getBookingFromData()
		initView()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops the ride info service that fetchCurrentBooking started with this activity as its
		// delegate.
		Ralbetia.rideInfoService.stop()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		// Inflates into the toolbar rather than the passed menu, then queues the assistance
		// tutorial, which looks up a toolbar child view.
		toolbar.inflateMenu(R.menu.menu_upcoming_ride)
		initTutorials()
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The menu APPEAR event is tracked for every selected item, including items handed on to
		// super.
		val hashMap = hashMapOf<String, Any>()
		val view = PVXAnalyticsManager.View.MENU_EDIT_RIDE.rawValue()
		hashMap[DataType.FROM.content] = SCREEN_NAME

		Ralbetia.analyticsManager?.track(view, EventType.APPEAR, hashMap)
		return when (item.itemId) {
			R.id.action_cancel_booking -> {
				Ralbetia.analyticsManager?.trackClic(view, getString(R.string.CANCEL_RIDE))
				showConfirmCancelBooking()
				return true
			}
			R.id.action_change_booking -> {
				Ralbetia.analyticsManager?.trackClic(view, getString(R.string.EDIT_DATE))
				goToChangeBookingPage()
				return true
			}
			R.id.action_change_passenger -> {
				Ralbetia.analyticsManager?.trackClic(view, getString(R.string.EDIT_PASSENGERS))
				showChangeBookingPassengerSeats()
				return true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onResume() {
		// Asks the service for fresh ride info each time the screen comes back to the foreground.
		Ralbetia.rideInfoService.forceRefresh()
		super.onResume()
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
			// Only the first permission and result are checked. When granted, a fresh fix is
			// requested and the map is centred without animation on the location known at that
			// moment.
			if (grantResults.isNotEmpty()
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION
			) {
				getCurrentLocation()
				showCurrentLocationOnMap(false)
			} else {
				MapTools.showWhyGeolocateMeDialog(this)
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	/*
	* Init view
	* -------------------------------------------------------------------------------------------
	* */

	private fun getBookingFromData() {
		// Both casts throw when the extras map or the booking string is missing, so the launcher
		// must supply both.
		val data = intent.getSerializableExtra(EXTRA_HASHMAP) as HashMap<*, *>
		val json = data[EXTRA_BOOKING] as String
		mBooking = PBooking(JSONObject(json))
	}

	private fun initView() {
		// The map and bottom sheet are built before the service starts, because its callbacks
		// update both; the tutorial queue is shown last.
		Ralbetia.analyticsManager?.track(SCREEN_NAME, EventType.APPEAR)
		hideBackButton()
		initMap()
		initBottomSheet()
		fetchCurrentBooking()
		launchTutorial()
	}

	private fun initMap() {
		//center the map on the territory's default position until the ride is displayed
		val lat = ParametersManager.currentTerritoryParams.geography.defaultLat
		val lon = ParametersManager.currentTerritoryParams.geography.defaultLng
		val defaultPosition = LatLng(lat, lon)

		// MapFragment receives this activity as its MapStateListenerDelegate and reports readiness
		// through onMapReady, which is where the route is first drawn.
		val mapFragment = MapFragment.newInstance(defaultPosition, this)
		supportFragmentManager
			.beginTransaction()
			.replace(R.id.map, mapFragment)
			.commit()

		mapDelegate = mapFragment
	}

	override fun onMapReady() {
		initRideOnMap()
	}


	private fun initBottomSheet() {
		// The sheet is placed in block_informations, and this activity receives both its detail
		// clicks and its location button taps.
		upcomingRideBottomSheet = UpcomingRideBottomSheet(
			context = this,
			parent = block_informations,
			booking = mBooking,
			rideDetailsListener = this,
			locationListener = this
		)
	}

	private fun setFocusOnMapActions() {
		// Used whenever a tap zooms on one point: the sheet gets out of the way and the back arrow
		// offers a way back to the whole ride.
		upcomingRideBottomSheet.collapseBottomSheet()
		showActionBackButton()
	}

	private fun showActionBackButton() {
		imageView_back.show()
		initBackButton()
	}

	private fun initBackButton() {
		imageView_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_left_arrow))
		manageOnClickBackButton()
	}

	private fun manageOnClickBackButton() {
		// The arrow's click goes through resetZoom, which also hides the arrow again.
		imageView_back.setOnClickListener {
			resetZoom()
		}
	}

	private fun hideBackButton() {
		imageView_back.remove()
	}

	private fun fetchCurrentBooking() {
		// The loading dialog stays up until the service's first success or failure callback.
		mLoading = Toolbox.showLoadingDialog(this)
		Ralbetia.rideInfoService.start(this, mBooking)
	}

	/*
	* Manage tutorials
	* -------------------------------------------------------------------------------------------
	* */

	private fun initTutorials() {
		initAssistanceMenuTutorial()
	}

	private fun initAssistanceMenuTutorial() {
		// Takes the toolbar's third child view; the toolbar must already hold at least three
		// children, or get throws.
		val menuItem = toolbar[2]

		// explainRideAssistance can return null, in which case nothing is queued.
		Ralbetia.tutorialManager.explainRideAssistance(this, menuItem, getString(R.string.TUTORIAL_RIDE_ASSISTANCE))?.also {
			Ralbetia.tutorialManager.addToQueue(it)
		}
	}

	private fun launchTutorial() {
		// Shows whatever tutorials are queued at this point.
		Ralbetia.tutorialManager.showQueuedShowCases()
	}

	/*
	* Update view from ride info service
	* -------------------------------------------------------------------------------------------
	* */
	private fun updateRideInfo(currentBookingInfo: PCurrentBookingInfo) {
		// Sheet contents are refreshed first, then its tutorials are checked against the new
		// state.
		upcomingRideBottomSheet.updateBookingInfo(currentBookingInfo)
		upcomingRideBottomSheet.checkForTutorials()
	}

	private fun finishRide() {
		upcomingRideBottomSheet.showRideToRateView()
	}

	private fun initRideOnMap() {
		val departure = mBooking.departurePosition
		val destination = mBooking.destinationPosition
		val pickupNode = mBooking.pickupNode
		val dropoffNode = mBooking.dropoffNode
		// The first draw has no intermediate stops and zooms to fit, since the service may not
		// have answered yet.
		displayFullItinerary(departure, pickupNode, dropoffNode, destination)
	}


	/**
	 * Reads the latest info from the service rather than from a parameter, so it runs only after
	 * didUpdateRideInfo has that info.
	 */
	private fun updateMap() {
		val currentBookingInfo = Ralbetia.rideInfoService.ride.currentInfo
		val departure = mBooking.departurePosition
		val destination = mBooking.destinationPosition
		val pickupNode = mBooking.pickupNode
		val dropoffNode = mBooking.dropoffNode
		val routeDirection = currentBookingInfo.tripMap
		val driverLocation = currentBookingInfo.driverLocation

		// tripMap is passed as the intermediate stops and withZoom is false, so refreshes redraw
		// the route without moving the camera.
		displayFullItinerary(departure, pickupNode, dropoffNode, destination, routeDirection, false)
		displayRealTimeBus(driverLocation)
	}

	private fun displayDirectionToPickupNodeInMap(pickupPosition: LatLng) {
		// With permission, draws a walking line from the last known location to the pickup and
		// zooms to fit both; nothing happens when no location is known yet. Without permission,
		// asks for it and logs the system popup.
		if (PositionManager.isPermissionGranted(this)) {
			PositionManager.getCurrentLocation()?.let {
				val currentLocationGeo = LatLng(it.latitude, it.longitude)
				mapDelegate.drawWalkPolyline(
					context = this,
					origin = currentLocationGeo,
					destination = pickupPosition,
					directionType = DirectionType.WALK_FROM_GEOLOCATION
				)
				mapDelegate.displayCurrentLocationMarker()
				mapDelegate.zoomOnMap(arrayOf(currentLocationGeo, pickupPosition))
				setFocusOnMapActions()
			}
		} else {
			PositionManager.requestPositionPermissions(this)
			val hashMap = hashMapOf<String, Any>()
			val view = PVXAnalyticsManager.View.NATIVE_POPUP.rawValue()
			hashMap[DataType.FROM.content] = SCREEN_NAME
			hashMap[DataType.TYPE.content] = getString(R.string.GEOLOCATION)
			Ralbetia.analyticsManager?.track(view, EventType.APPEAR, hashMap)
		}
	}

	/**
	 * Each position is cast to LocationPosition, and a value that does not implement it throws
	 * ClassCastException.
	 */
	private fun displayFullItinerary(
		departure: PPosition,
		pickup: PNode,
		dropoff: PNode,
		destination: PPosition,
		intermediateStops : ArrayList<PNode>? = null,
		withZoom: Boolean = true
	) {
		mapDelegate.displayFullItinerary(
			context = this,
			departure = departure as LocationPosition,
			pickup = pickup as LocationPosition,
			dropoff = dropoff as LocationPosition,
			destination = destination as LocationPosition,
			intermediateStops = intermediateStops,
			withZoom = withZoom
		)
	}

	private fun displayRealTimeBus(driverLocation: PDriverLocation?) {
		// A null driver location leaves any existing bus marker in place.
		driverLocation?.let {
			val busPosition = LatLng(it.latitude, it.longitude)

			//replace the previous bus marker with the driver's latest position
			mapDelegate.clearMarker(MarkerType.BUS)
			// The bus marker has no title and shows no info window.
			mapDelegate.displayMarker(
				type = MarkerType.BUS,
				title = "",
				position = busPosition,
				showInfo = false
			)
		}
	}


	/**
	 * Example: with a known driver, the camera fits three points (departure, destination, driver);
	 * without a driver location it fits only departure and destination.
	 */
	private fun resetZoom() {
		hideBackButton()
		val departureGeo = mBooking.departurePosition
		val departure =
			LatLng(departureGeo.latitude, departureGeo.longitude)
		val destinationGeo = mBooking.destinationPosition
		val destination =
			LatLng(destinationGeo.latitude, destinationGeo.longitude)

		Ralbetia.rideInfoService.ride.currentInfo.driverLocation?.let { driver ->
			val driverPosition = LatLng(driver.latitude, driver.longitude)
			mapDelegate.zoomOnMap(arrayOf(departure, destination, driverPosition))
		} ?: mapDelegate.zoomOnMap(arrayOf(departure, destination))
	}

	/*
	* Map action over bottom sheet view
	* -------------------------------------------------------------------------------------------
	* */

	private fun getCurrentLocation() {
		//check if authorised
		if (PositionManager.isPermissionGranted(this)) {
			// Permission alone is not enough: without the map, no locate call starts and no
			// loading dialog appears.
			if (::mapDelegate.isInitialized) {
				val loading = Toolbox.showLoadingDialog(this@UpcomingRideActivity)
				// Both callbacks dismiss the loading dialog, so it closes whichever way locate
				// ends.
				PositionManager.locate(
					this@UpcomingRideActivity,
					onGeolocAcquired = {
						loading.dismiss()
					},
					onGeolocError = {
						loading.dismiss()
						Toast.makeText(
							this@UpcomingRideActivity,
							R.string.LABEL_ERROR_GEOLOC,
							Toast.LENGTH_LONG
						).show()
					}
				)
			}

		} else {
			// Same path as displayDirectionToPickupNodeInMap: request permission and log the
			// system popup as seen from this screen.
			PositionManager.requestPositionPermissions(this)

			val hashMap = hashMapOf<String, Any>()
			val view = PVXAnalyticsManager.View.NATIVE_POPUP.rawValue()
			hashMap[DataType.FROM.content] = SCREEN_NAME
			hashMap[DataType.TYPE.content] = getString(R.string.GEOLOCATION)
			Ralbetia.analyticsManager?.track(view, EventType.APPEAR, hashMap)
		}
	}

	private fun showCurrentLocationOnMap(withAnimation: Boolean) {
		// Uses the location known right now, so when called straight after getCurrentLocation it
		// does not wait for locate's result. Does nothing when no location is known.
		PositionManager.getCurrentLocation()?.also {
			updateMapWithCurrentPosition()

			val currentPosition = LatLng(it.latitude, it.longitude)

			if (::mapDelegate.isInitialized) {
				if (withAnimation) mapDelegate.animateMapFocus(currentPosition)
				else mapDelegate.focusOnLocation(currentPosition)
			}
		}
	}

	private fun updateMapWithCurrentPosition() {
		if (::mapDelegate.isInitialized) {
			mapDelegate.displayCurrentLocationMarker()
		}
	}


	/*
	* Bottom sheet actions
	* -------------------------------------------------------------------------------------------
	* */

	override fun onClickDeparture(departure: LocationPosition) {
		// Each single-point tap follows the same pattern: collapse the sheet, show the back arrow,
		// zoom on that point.
		val position = LatLng(departure.position.latitude, departure.position.longitude)
		setFocusOnMapActions()

		mapDelegate.zoomOnMap(arrayOf(position))
	}

	override fun onClickAssistanceButton(booking: PBooking) {
		showAssistanceDialog(booking)
	}

	override fun onClickPickup(pickup: PNode) {
		val pickupNodePosition = LatLng(pickup.position.latitude, pickup.position.longitude)
		setFocusOnMapActions()

		mapDelegate.zoomOnMap(arrayOf(pickupNodePosition))
	}

	override fun onClickGoToPickup(pickup: PNode, fieldTag: String) {
		// The fieldTag from the sheet is sent as the name of the clicked element.
		Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
		val pickupNodePosition = LatLng(pickup.position.latitude, pickup.position.longitude)
		displayDirectionToPickupNodeInMap(pickupNodePosition)
	}

	override fun onClickDropoff(dropoff: PNode) {
		val dropoffNodePosition = LatLng(dropoff.position.latitude, dropoff.position.longitude)
		setFocusOnMapActions()

		mapDelegate.zoomOnMap(arrayOf(dropoffNodePosition))
	}

	override fun onClickDestination(destination: LocationPosition) {
		val destinationPosition = LatLng(destination.position.latitude, destination.position.longitude)
		setFocusOnMapActions()

		mapDelegate.zoomOnMap(arrayOf(destinationPosition))
	}

	override fun onClickTripDuration(booking: PBooking) {
		// Collapses the sheet without showing the back arrow, then fits the whole ride.
		upcomingRideBottomSheet.collapseBottomSheet()
		resetZoom()
	}

	override fun onClickLocationButton() {
		getCurrentLocation()
		showCurrentLocationOnMap(true)

	}

	/*
	* Assistance button
	* -------------------------------------------------------------------------------------------
	* */

	private fun showAssistanceDialog(booking : PBooking) {
		// commitAllowingStateLoss lets the dialog be added even after the activity's state was
		// saved.
		val dialog = RideAssistanceDialog.newInstance(booking)
		supportFragmentManager
			.beginTransaction()
			.add(dialog,"dialog")
			.commitAllowingStateLoss()
	}

	/*
	* Bottom sheet callbacks
	* -------------------------------------------------------------------------------------------
	* */

	override fun onRideDone() {
		// Leaves for the main page once the sheet reports the ride as done.
		navigateTo(Nodes.mainPage)
	}


	/*
	* Ride info service callbacks
	* -------------------------------------------------------------------------------------------
	* */

	override fun didUpdateRideInfo() {
		// mLoading is dismissed on every update, not only the first.
		mLoading.dismiss()

		val currentBookingInfo = Ralbetia.rideInfoService.ride.currentInfo
		updateRideInfo(currentBookingInfo)
		updateMap()

	}

	override fun didFailedUpdate(error: String, code: Int) {
		mLoading.dismiss()
		// Code 209 is not handled as an error: the message shows as a success snackbar and the
		// sheet switches to the rating view while the screen stays open. Any other code shows an
		// error dialog whose OK button closes the screen.
		if (code == 209) {
			finishRide()
			Toolbox.showSuccessSnackBar(this, error)

		} else {
			Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK)) {
				finish()
			}
		}
	}

	/*
	* Options menu actions
	* -------------------------------------------------------------------------------------------
	* */


	private fun showChangeBookingPassengerSeats() {
		changeBookingSeatDialog = BottomSheetDialog(this)
		val extraSeatsView = ChangeSeatsView(this, mBooking)
		val view = extraSeatsView.getView()
		// Confirm collects the view's comparisons with the current booking and its entered values,
		// and leaves validation to manageChangePassengerSeatsConfirmButton.
		view.findViewById<PUIButtonValidate>(R.id.btn_confirm).setOnClickListener {
			manageChangePassengerSeatsConfirmButton(
				extraSeatsView.isStandardSeatValueDifferent(mBooking.standardSeat),
				extraSeatsView.isAccessSeatValueDifferent(mBooking.accessExtraSeat.requestedAccessSeats),
				extraSeatsView.areSeatsFilled(),
				extraSeatsView.getStandardSeatsValue(),
				extraSeatsView.getAccessSeatsValue()
			)
		}

		view.findViewById<PUIButtonSecondary>(R.id.btn_cancel).setOnClickListener {
			// Cancel only hides the dialog; it is not dismissed.
			changeBookingSeatDialog?.hide()
		}
		changeBookingSeatDialog?.setContentView(view)
		changeBookingSeatDialog?.show()

	}

	private fun manageChangePassengerSeatsConfirmButton(
		isStandardSeatValueDifferent: Boolean,
		isAccessSeatValueDifferent: Boolean,
		areSeatsFilled: Boolean,
		standardSeats: Int,
		accessSeats: Int
	) {
		// Example: the booking has 2 standard and 1 access seat. Entering 2 and 1 gives the
		// same-seats error, and entering 3 with a field left empty gives the fill error. Entering
		// 3 and 1 sends (3, 0, 1), because bike seats are always 0.
		if (!isStandardSeatValueDifferent && !isAccessSeatValueDifferent) {
			Toolbox.showErrorDialog(
				this,
				getString(R.string.FLOW_HELPER_FAILURE_SAME_PASSENGERS_SEATS),
				dialogPositiveTitle = getString(R.string.ACTION_OK)
			)
		} else {
			if (!areSeatsFilled) {
				Toolbox.showErrorDialog(
					this,
					getString(R.string.FLOW_HELPER_FAILURE_FILL_PASSENGER_SEATS),
					dialogPositiveTitle = getString(R.string.ACTION_OK)
				)
			} else {
				manageChangePassengerSeats(standardSeats, 0, accessSeats)
			}
		}
	}

	private fun manageChangePassengerSeats(newStandardSeats: Int, newBikeSeats: Int, newAccessSeats: Int) {
		val loading = Toolbox.showLoadingDialog(this)
		loading.show()

		Ralbetia.api.changePassengerSeats(
			mBooking.id,
			newStandardSeats,
			newBikeSeats,
			newAccessSeats,
			{ booking, success ->
				loading.dismiss()
				Toolbox.showSuccessSnackBar(this, success)
				// On success, the server's booking replaces mBooking before the sheet is updated
				// with it.
				mBooking = booking
				changeBookingSeatDialog?.dismiss()
				upcomingRideBottomSheet.updatePassengerSeatsInfo(booking)

			},
			{ error, _ ->
				loading.dismiss()
				// The seat dialog stays open on failure, so the user can try again.
				Toolbox.showErrorDialog(
					this,
					error,
					dialogPositiveTitle = getString(R.string.ACTION_OK)
				)?.show()
			}
		)
	}

	// This and cancelBooking are also the assistance dialog's actions (AssistanceDialogActionsDelegate).
	override fun goToChangeBookingPage() {
		val data = HashMap<String, Any>()
		// Passes the PBooking object itself, not the JSON string this screen receives.
		data[EXTRA_BOOKING] = mBooking
		navigateTo(Nodes.modifyBookingPage, data)
	}

	private fun showConfirmCancelBooking() {
		val view = PVXAnalyticsManager.View.STANDARD_POPUP.rawValue()
		val hashMap = hashMapOf<String, Any>()
		hashMap[DataType.FROM.content] = SCREEN_NAME
		hashMap[DataType.TYPE.content] = getString(R.string.MODIFY_BOOKING)
		Ralbetia.analyticsManager?.track(view, EventType.APPEAR, hashMap)

		// Yes is the negative button and starts cancelBooking; No is the positive button and only
		// logs the click.
		AlertDialog.Builder(this)
			.setTitle(getString(R.string.ACTION_CANCEL_MY_BOOKING))
			.setMessage(getString(R.string.LABEL_CANCELLATION_COMFIRM))
			.setNegativeButton(getString(R.string.ACTION_YES)) { _, _ ->
				Ralbetia.analyticsManager?.trackClic(view, getString(R.string.RIDE_CANCEL_CONFIRM))
				cancelBooking()
			}
			.setPositiveButton(getString(R.string.ACTION_NO)) { _, _ ->
				Ralbetia.analyticsManager?.trackClic(view, getString(R.string.CANCEL))
			}
			.show()
	}

	override fun cancelBooking() {
		val loading = Toolbox.showLoadingDialog(this)

		// Success chains into loading cancellation reasons with the booking the server returned;
		// failure shows an error and keeps the screen open.
		Ralbetia.api.cancelBooking(
			mBooking.id,
			{ booking, _ ->
				loading.dismiss()
				showCancellationReasons(booking)
			},
			{ error, _ ->
				loading.dismiss()
				Toolbox.showErrorDialog(
					this,
					error,
					dialogPositiveTitle = getString(R.string.ACTION_OK)
				)
			}
		)
	}

	private fun showCancellationReasons(booking: PBooking) {
		val loading = Toolbox.showLoadingDialog(this)
		// Reasons are fetched only after the booking is cancelled, so if this call fails the
		// booking stays cancelled and no reason dialog appears.
		Ralbetia.api.getCancellationReasons(
			{ reasons ->
				loading.dismiss()
				initCancellationReasonsDialog(booking, reasons)
			},
			{ error, _ ->
				loading.dismiss()
				Toolbox.showErrorDialog(
					this,
					error,
					dialogPositiveTitle = getString(R.string.ACTION_OK)
				)
			}
		)
	}

	private fun initCancellationReasonsDialog(booking: PBooking, cancellationReasons: List<String>) {
		val cancelBookingView = CancellationReasonBookingView(
			this,
			booking,
			cancellationReasons
		)

		val alert = AlertDialog.Builder(this)
			.setView(cancelBookingView.view)
			.setPositiveButton(getString(R.string.ACTION_SEND)) { _: DialogInterface, _: Int ->
				setCancellationReason(
					booking.id,
					cancelBookingView.getSelectedReason(),
					cancelBookingView.getComment()
				)
			}
			.setNegativeButton(getText(R.string.ACTION_IGNORE)) { _: DialogInterface, _: Int ->
				finish()
			}
			.setCancelable(true)
			.show()
		// These window changes are applied after show(), once the dialog window exists.
		alert.window?.setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
		// Clearing these flags lets the soft keyboard open for text fields in the custom view.
		alert.window?.clearFlags(
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
		)
	}

	// The comment is null when no comment box was opened; the API takes a null comment.
	private fun setCancellationReason(bookingId: Int, reason: String, comment: String?) {
		val loading = Toolbox.showLoadingDialog(this)
		Ralbetia.api.commentCancelledBooking(
			bookingId,
			reason,
			comment,
			{ success ->
				loading.dismiss()
				// The screen closes only after the reason is saved; on failure it stays open
				// behind an error dialog.
				Toolbox.showShortToast(this, success)
				finish()
			},
			{ error, _ ->
				loading.dismiss()
				Toolbox.showErrorDialog(
					this,
					error,
					dialogPositiveTitle = getString(R.string.ACTION_OK)
				)
			}
		)
	}
}
