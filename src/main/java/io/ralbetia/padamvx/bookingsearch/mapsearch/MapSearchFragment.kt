/*
 * The page's state follows the booking search service. updateSearchView reads the shared search to
 * decide whether the home sheet, the parameters or the propositions show, and it runs on resume,
 * once the map is ready, and on each delegate callback. mNodesInMapManager exists only after
 * onMapReady, so the map helpers check isInitialized before using it. The fragment is the
 * service's delegate only while resumed. A postponed rating is remembered in the companion for the
 * whole process, and the selected proposition survives slider rebuilds by id.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.HomeBottomSheet
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.parametersearch.views.ReadySearchView
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.PropositionsSliderDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView
import io.ralbetia.padamvx.managers.PMarketingEventManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.map.assistancemap.HelpDialog
import io.ralbetia.padamvx.map.assistancemap.HelpDialogDelegate
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.utils.map.MapFragment
import io.ralbetia.padamvx.utils.map.MapStateListenerDelegate
import io.ralbetia.padamvx.utils.map.MarkerType
import io.ralbetia.padamvx.utils.map.NodesInMapManager
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.padamvx.utils.map.cluster.PNodeClusterManager
import io.ralbetia.padamvx.utils.map.interfaces.MapActions
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PBookingSearchService
import io.ralbetia.services.PBookingSearchServiceDelegate
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Home page (menu "Home_MAP"): the map with the stops, the home bottom sheet (search field, favourites,
 * history, last ride to rate), then the search parameters, then the propositions of the search.
 */
class MapSearchFragment : NewInstanceFragment(), InputDelegate, LocationButtonDelegate, FavoriteDelegate,
        HistoryRideDelegate, RideToRateFormDelegate, PropositionsSliderDelegate, MapStateListenerDelegate,
        HelpDialogDelegate, PBookingSearchServiceDelegate {

    /**
     * The analytics screen name, used for tracking, for the help dialog and for the custom popup.
     */
    val SCREEN_NAME = PVXAnalyticsManager.Screen.HOME.rawValue()

    /**
     * Set in initMap during onViewCreated; it is the child map fragment itself.
     */
    lateinit var mapDelegate: MapActions
    /**
     * Rebuilt by initHomeBottomSheet whenever the booking offered for rating changes.
     */
    var mHomeBottomSheet: HomeBottomSheet? = null
    /**
     * Set only in onMapReady, once the map exists.
     */
    lateinit var mNodesInMapManager: NodesInMapManager
    lateinit var mMarketingEventManager: PMarketingEventManager

    /**
     * The slider currently shown; a pending selection compares against it to know whether its own
     * slider was replaced.
     */
    private var mRidePropositionsView: RidePropositionsView? = null
    /**
     * The layout listener still waiting to select a proposition, kept so that a rebuild can remove
     * it before it fires.
     */
    private var mSelectionListener: DidUpdateGlobalLayoutListener? = null
    /**
     * The proposition to book. It is matched by id when new propositions arrive.
     */
    private var mSelectedProposition: PProposition? = null
    /**
     * Rides built from the past bookings, kept so that a rebuilt bottom sheet gets them back.
     */
    private var mHistoryRides: ArrayList<PRideHistory>? = null
    /**
     * The booking the bottom sheet currently offers to rate, or null.
     */
    private var mBookingToRate: PBooking? = null

    companion object {
        /**
         * Keys of the data handed to other pages; the payment funnels receive the proposition list
         * and the booking id.
         */
        private const val EXTRA_INPUT = "extra-input"
        private const val EXTRA_IS_FROM_INPUT = "extra-is-from-input"
        private const val EXTRA_FAVORITE_POSITION = "extra-favorite-position"
        private const val EXTRA_PROPOSITIONS_LIST = "extra-propositions-list"
        private const val EXTRA_BOOKING_ID = "extra-booking-id"
        private const val EXTRA_PROPOSITION = "extra-proposition"

        /**
         * Id of the booking whose rating was postponed ("later"): it is not offered again while the app runs.
         */
        private var postponedBookingToRateId: Int? = null
    }

    /**
     * Back first leaves the search (propositions, then parameters) before leaving the page.
     */
    private val searchBackCallback = object : OnBackPressedCallback(false) {
        // updateSearchView enables this only while a departure or destination is set.
        override fun handleOnBackPressed() {
            resetSearch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_map_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, searchBackCallback)
        initMap()
        // No booking to rate yet; initHistoryRides may rebuild the sheet once the past bookings
        // arrive.
        initHomeBottomSheet(null)
        setMarketingEventManager()
        view.findViewById<PUIButtonValidate>(R.id.btn_book).text = getString(R.string.ACTION_BOOK)
        manageCustomPopupIfNeeded(SCREEN_NAME)
        // A deeplink may name the proposition to select among the search's propositions.
        (getData()?.get(EXTRA_PROPOSITION) as? PProposition)?.let { mSelectedProposition = it }
    }

    override fun onResume() {
        super.onResume()
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        // The fragment takes the search callbacks only while resumed; onPause gives them up.
        Ralbetia.bookingSearchService.delegate = this
        mHomeBottomSheet?.refreshFavorites()
        // Fetches the past bookings on every resume, refreshing both the history and the ride to
        // rate.
        initHistoryRides()
        // The map settings may have changed while another page was open.
        retrieveNodesFromApi()
        // Catches up with search changes made on other pages while this one was not the delegate.
        updateSearchView(Ralbetia.bookingSearchService.search)
    }

    override fun onPause() {
        super.onPause()
        // Clears the delegate only if no other page has taken it in the meantime.
        if (Ralbetia.bookingSearchService.delegate == this) Ralbetia.bookingSearchService.delegate = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_map_search, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The fragment serves as the dialog's delegate and receives onInfoClicked.
            R.id.action_help -> HelpDialog(this, SCREEN_NAME).show(childFragmentManager, HelpDialog::class.java.simpleName)
            R.id.action_map_settings -> navigateTo(Nodes.mapSettingsPage)
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items consume the event.
        return true
    }

    //region ----- Map -----

    private fun initMap() {
        // The map opens centred on the current territory's default point.
        val geography = ParametersManager.currentTerritoryParams.geography
        val mapFragment = MapFragment.newInstance(LatLng(geography.defaultLat, geography.defaultLng), this)
        childFragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit()
        mapDelegate = mapFragment
    }

    override fun onMapReady() {
        // Nothing is set up until the map exists.
        val map = mapDelegate.getMap() ?: return
        // Clustering needs the ready map; node marker clicks come back to this fragment.
        mNodesInMapManager = NodesInMapManager(mapDelegate, PNodeClusterManager(requireActivity(), map, this))
        // The first display of stops, which onResume skipped while the manager did not exist yet.
        retrieveNodesFromApi()
        showCurrentPositionOnMap()
        updateSearchView(Ralbetia.bookingSearchService.search)
    }

    override fun onMapClickNodeMarker(node: PNode) {
        mNodesInMapManager.selectNode(node)
    }

    /**
     * The stops are shown only when the map settings say so.
     */
    private fun retrieveNodesFromApi() {
        // Returns early before onMapReady, which calls this again.
        if (!this::mNodesInMapManager.isInitialized) return
        // The storage flag is read on every call, so a change on the map settings page applies at
        // the next resume.
        if (App.ralbetiaStorage.getUserMapSettingsNodeDisplay()) {
            mNodesInMapManager.displayNodes({}, {})
        } else {
            mNodesInMapManager.disable()
        }
    }

    private fun showCurrentPositionOnMap() {
        // Needs both the map and a location permission; without the permission nothing is shown.
        if (this::mapDelegate.isInitialized && PositionManager.isPermissionGranted(requireActivity())) {
            mapDelegate.displayCurrentLocationMarker()
        }
    }

    private fun focusMapOnCurrentLocation() {
        // Without permission, this only asks for it and stops.
        if (!PositionManager.isPermissionGranted(requireActivity())) {
            PositionManager.requestPositionPermissions(requireActivity())
            return
        }
        // A null location, or a map not set yet, leaves the map as it is; failures are ignored.
        PositionManager.locate(requireActivity(), onSuccess = { location ->
            if (location != null && this::mapDelegate.isInitialized) {
                showCurrentPositionOnMap()
                mapDelegate.animateMapFocus(LatLng(location.latitude, location.longitude))
            }
        }, onFail = {})
    }

    private fun resetMap() {
        if (!this::mapDelegate.isInitialized) return
        // Clears the itinerary and both search markers, then redraws the stops according to the
        // settings.
        mapDelegate.clearFullItinerary()
        mapDelegate.clearMarker(MarkerType.DEPARTURE)
        mapDelegate.clearMarker(MarkerType.ARRIVAL)
        if (this::mNodesInMapManager.isInitialized) mNodesInMapManager.clearNodes()
        retrieveNodesFromApi()
    }

    private fun resetMapZoom() {
        if (this::mapDelegate.isInitialized) mapDelegate.clearZoom()
    }

    /**
     * Zooms to fit whichever of the two positions are set; with neither, the zoom stays as it was.
     */
    private fun showSearchPositionsOnMap(search: PBookingSearchService.Search) {
        if (!this::mapDelegate.isInitialized) return
        val points = ArrayList<LatLng>()
        search.departure?.let { points.add(showPositionMarker(MarkerType.DEPARTURE, it)) }
        search.destination?.let { points.add(showPositionMarker(MarkerType.ARRIVAL, it)) }
        if (points.isNotEmpty()) mapDelegate.zoomOnMap(points.toTypedArray())
    }

    private fun showPositionMarker(type: MarkerType, location: LocationPosition): LatLng {
        // The coordinates come from position, so a PNode stop and a plain PPosition both work.
        val latLng = LatLng(location.position.latitude, location.position.longitude)
        // Removing the old marker first keeps one marker per type.
        mapDelegate.clearMarker(type)
        mapDelegate.displayMarker(type, location.name, latLng, null, false)
        return latLng
    }

    private fun showPropositionItinerary(proposition: PProposition) {
        val search = Ralbetia.bookingSearchService.search
        // Needs both ends of the search and the map; otherwise nothing is drawn.
        val departure = search.departure ?: return
        val destination = search.destination ?: return
        if (!this::mapDelegate.isInitialized) return
        // The plain search markers make way for the itinerary from the departure, through the
        // proposition's pickup and dropoff stops, to the destination.
        mapDelegate.clearMarker(MarkerType.DEPARTURE)
        mapDelegate.clearMarker(MarkerType.ARRIVAL)
        if (this::mNodesInMapManager.isInitialized) {
            // The proposition's stops are highlighted only once the node manager exists.
            mNodesInMapManager.setPickupNode(proposition.pickupNode)
            mNodesInMapManager.setDropoffNode(proposition.dropoffNode)
        }
        mapDelegate.displayFullItinerary(requireContext(), departure, proposition.pickupNode, proposition.dropoffNode, destination)
    }

    //endregion

    //region ----- Home bottom sheet -----

    private fun initHomeBottomSheet(bookingToRate: PBooking?) {
        // Remembered so that initHistoryRides can tell whether the booking to rate has changed.
        mBookingToRate = bookingToRate
        // A new sheet is made each time over the same view block; the fragment fills all of its
        // delegate roles.
        mHomeBottomSheet = HomeBottomSheet(requireContext(), bookingToRate, this, this, this, this, this,
                requireView().findViewById(R.id.block_bottom_sheet))
        // Reapplies the history already loaded, which may still be null.
        mHomeBottomSheet?.setHistoryRides(mHistoryRides)
    }

    /**
     * The history and the last ride to rate both come from the past bookings.
     */
    private fun initHistoryRides() {
        // Errors are ignored, leaving the sheet as it was.
        Ralbetia.api.getPastBookings(1, { bookings ->
            if (view == null) return@getPastBookings
            // The history keeps the order of the bookings as returned.
            mHistoryRides = ArrayList(bookings.map { PRideHistory(it.departurePosition, it.destinationPosition) })
            val feedback = ParametersManager.serverParameters.feedback
            // Only the first booking is a candidate, and it is offered unless it was postponed or
            // every enabled rating has been given. For example, with driver rating off and a ride
            // rating of 4, it counts as rated and is not offered.
            val toRate = bookings.firstOrNull()?.takeIf {
                it.id != postponedBookingToRateId && !it.isRated(feedback.rateDriver.isEnable, feedback.rateRide.isEnable)
            }
            // The sheet is rebuilt only when the offered booking changes, for example from null to
            // booking 12, and rebuilding reapplies the history. When it stays null, only the
            // history is refreshed. When it stays the same booking, nothing is updated.
            if (toRate?.id != mBookingToRate?.id) initHomeBottomSheet(toRate)
            else if (toRate == null) mHomeBottomSheet?.setHistoryRides(mHistoryRides)
        }, { _, _ -> })
    }

    override fun onRideToRateLaterClicked() {
        // Stored in the companion, so the postponement lasts as long as the process, even across
        // new instances of this page.
        postponedBookingToRateId = mBookingToRate?.id
        closeRideToRate()
    }

    override fun onSendRateSucceed(bookingRated: PBooking) {
        closeRideToRate()
    }

    /**
     * Rebuilding with null leaves the sheet without a booking to rate until initHistoryRides
     * offers one.
     */
    private fun closeRideToRate() {
        mHomeBottomSheet?.removeRideToRateView()
        initHomeBottomSheet(null)
    }

    override fun onClickFavorite(favorite: PPosition?, position: Int) {
        // An empty favourite slot opens the autocomplete page and passes along the slot's
        // position.
        if (favorite == null) {
            navigateTo(Nodes.autoCompletePage, hashMapOf<String, Any>(EXTRA_FAVORITE_POSITION to position))
        } else {
            Ralbetia.bookingSearchService.setDestination(favorite)
        }
    }

    override fun onClickSettingsFavorite() {
        navigateTo(Nodes.editUserFavoritePage)
    }

    override fun onClickGo(history: PRideHistory, position: Int, fieldTag: String) {
        // A history ride refills both ends of the search.
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        Ralbetia.bookingSearchService.setDeparture(history.origin)
        Ralbetia.bookingSearchService.setDestination(history.destination)
    }

    override fun onClickLocationButton() {
        focusMapOnCurrentLocation()
    }

    //endregion

    //region ----- Search -----

    override fun onClickInput(input: String?, isFromInput: Boolean) {
        // A null or empty input is not passed on, so the autocomplete page receives the input key
        // only when there is text.
        val data = hashMapOf<String, Any>(EXTRA_IS_FROM_INPUT to isFromInput)
        if (!input.isNullOrEmpty()) data[EXTRA_INPUT] = input
        navigateTo(Nodes.autoCompletePage, data)
    }

    override fun onClickCalendar() {
        navigateTo(Nodes.dateSelectionPage)
    }

    override fun onClickSeats() {
        navigateTo(Nodes.seatsSelectionPage)
    }

    override fun didUpdateSearch(search: PBookingSearchService.Search) {
        updateSearchView(search)
    }

    /**
     * The propositions are read back from the service's search rather than taken from the
     * argument.
     */
    override fun didReceivePropositions(propositions: List<PProposition>) {
        updateSearchView(Ralbetia.bookingSearchService.search)
    }

    /**
     * No position: the home bottom sheet. A position: the search parameters. Propositions: the slider.
     */
    private fun updateSearchView(search: PBookingSearchService.Search) {
        // May be called whether or not the view exists; without a view it does nothing.
        val view = view ?: return
        val paramsBlock = view.findViewById<ViewGroup>(R.id.block_search_params)
        val bottomSheetBlock = view.findViewById<ConstraintLayout>(R.id.block_bottom_sheet)
        // Having either end set counts as a search.
        val isSearching = search.departure != null || search.destination != null
        searchBackCallback.isEnabled = isSearching
        if (!isSearching) {
            paramsBlock.remove()
            bottomSheetBlock.show()
            hidePropositions()
            return
        }
        bottomSheetBlock.remove()
        paramsBlock.show()
        // A new ReadySearchView is made each time over the same block; the last argument is true
        // only when both ends are set.
        ReadySearchView(requireActivity(), this, paramsBlock, search, search.departure != null && search.destination != null)
        // Propositions are shown only when booking info is also present, because
        // propositionValidated needs its id.
        if (search.propositions.isNotEmpty() && search.bookingInfo != null) {
            showPropositions(search.propositions)
        } else {
            hidePropositions()
            // Otherwise the map shows the chosen positions.
            showSearchPositionsOnMap(search)
        }
    }

    private fun resetSearch() {
        // Clears the selection so that the next propositions start from their first entry.
        mSelectedProposition = null
        resetMap()
        resetMapZoom()
        // resetPositions runs in a coroutine on the main thread and is not waited for.
        CoroutineScope(Dispatchers.Main).launch { resetPositions() }
    }

    //endregion

    //region ----- Propositions -----

    private fun showPropositions(propositions: List<PProposition>) {
        val view = view ?: return
        val block = view.findViewById<ViewGroup>(R.id.block_propositions)
        view.findViewById<View>(R.id.block_booking).show()
        // The selection is matched by id in the new list; if it is gone, the first proposition is
        // used instead.
        val selected = mSelectedProposition?.let { chosen -> propositions.firstOrNull { it.id == chosen.id } }
        // The slider is built anew on each update: a selection still waiting for the replaced slider is dropped.
        mSelectionListener?.let { block.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        // Built for the new list, replacing the old slider in the same block.
        mRidePropositionsView = RidePropositionsView(requireContext(), this, block, propositions).also { slider ->
            // Once attached, as the listener removes itself from the observer it is given.
            if (selected != null) block.post {
                // A newer slider may have replaced this one before the post ran.
                if (mRidePropositionsView !== slider) return@post
                mSelectionListener = DidUpdateGlobalLayoutListener(selected, block.viewTreeObserver, slider).also { block.viewTreeObserver.addOnGlobalLayoutListener(it) }
                // Forces a layout pass, so the listener fires even if nothing else changes.
                block.requestLayout()
            }
        }
        // propositions is non-empty here, as updateSearchView checks before calling, so first()
        // does not throw.
        mSelectedProposition = selected ?: propositions.first()
        // Never null here, because of the assignment just above.
        showPropositionItinerary(mSelectedProposition!!)
        // The selection is read at click time, so a proposition picked later in the slider is the
        // one booked.
        view.findViewById<PUIButtonValidate>(R.id.btn_book).setOnClickListener {
            mSelectedProposition?.let { propositionValidated(it) }
        }
    }

    private fun hidePropositions() {
        // Dropping the slider also makes any pending selection post do nothing.
        mRidePropositionsView = null
        view?.findViewById<View>(R.id.block_booking)?.remove()
    }

    override fun propositionSelected(proposition: PProposition) {
        mSelectedProposition = proposition
        showPropositionItinerary(proposition)
    }

    /**
     * Hands the chosen proposition to the booking funnel: payment, or a free ride where payment is off.
     */
    override fun propositionValidated(proposition: PProposition) {
        // Nothing happens when the search has no booking info.
        val bookingId = Ralbetia.bookingSearchService.search.bookingInfo?.id ?: return
        // The funnel receives the single chosen proposition as a one-item list.
        val data = hashMapOf<String, Any>(EXTRA_PROPOSITIONS_LIST to arrayListOf(proposition), EXTRA_BOOKING_ID to bookingId)
        navigateTo(if (ParametersManager.isPaymentEnabled) Nodes.payrideFunnel else Nodes.freeRideFunnel, data)
    }

    //endregion

    //region ----- Marketing banner and help -----

    private fun setMarketingEventManager() {
        // The banner manager works with the activity rather than the fragment.
        mMarketingEventManager = PMarketingEventManager(requireActivity())
        val view = requireView()
        // Once attached: the observer of a detached view dies when the window merges it, and the listener then gives up.
        view.post {
            view.viewTreeObserver.addOnGlobalLayoutListener(SetMarketingEventManagerLayoutListener(view, view.viewTreeObserver, this))
            // Forces a layout pass so that the listener runs.
            view.requestLayout()
        }
    }

    override fun onInfoClicked(title: String, url: String) {
        // The help web page receives its title and URL under these keys.
        navigateTo(Nodes.helpWebViewPage, hashMapOf<String, Any>("extra-page-title" to title, "extra-url" to url))
    }

    //endregion
}
