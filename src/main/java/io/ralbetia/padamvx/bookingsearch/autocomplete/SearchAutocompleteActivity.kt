/*
 * Lets the user choose a departure, an arrival or a favorite address by typing or by picking from
 * a suggestion list, then writes the choice to the booking search service or to the user favorites
 * and finishes. The launch data comes in one serialized hashmap extra, and each onResume rebuilds
 * the screen from it: title, icon, hint, prefilled text, a new suggestion adapter and its text
 * watcher. The activity owns the suggestion list and hands it to every adapter it builds;
 * resetAutoComplete refills it in place. A picked item is resolved by its type, shown, saved to
 * history and passed to setData, while the Done key stores the raw typed text instead.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.map.MapTools
import io.ralbetia.padamvx.utils.map.PositionManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.activity_autocomplete.*

class SearchAutocompleteActivity : ActivityNode(), AutocompleteDelegate {

    // EXTRA_INPUT, EXTRA_IS_FROM_INPUT and EXTRA_FAVORITE_POSITION are keys inside the hashmap,
    // not intent extras of their own; only EXTRA_HASHMAP names an intent extra.
    companion object {
        private const val EXTRA_INPUT = "extra-input"
        private const val EXTRA_IS_FROM_INPUT = "extra-is-from-input"
        private const val EXTRA_FAVORITE_POSITION = "extra-favorite-position"
        private const val EXTRA_HASHMAP = "extra-hashmap"

        /**
         * isFromInput defaults to false, so a plain newIntent(context) opens in arrival mode, with
         * the arrival title and the destination placeholder, and with no prefilled text.
         */
        fun newIntent(context: Context, input: String? = null, isFromInput: Boolean = false): Intent {
            return Intent(context, SearchAutocompleteActivity::class.java).apply {
                // The screen reads its data from the one hashmap extra; a null input is left out.
                val data = hashMapOf<String, Any?>(EXTRA_IS_FROM_INPUT to isFromInput)
                input?.let { data[EXTRA_INPUT] = it }
                putExtra(EXTRA_HASHMAP, data)
            }
        }

        /**
         * Checked in onRequestPermissionsResult; results with any other request code only reach
         * super.
         */
        private const val REQUEST_CODE_PERMISSION_LOCATION = 1
    }

    override val name = "Activity_AUTOCOMPLETE"

    // Used as the screen for every click tracked here and as the FROM value of the permission
    // popup event.
    private val SCREEN_NAME = PVXAnalyticsManager.Screen.SEARCH_ADDRESS.rawValue()
    private val TAG = SearchAutocompleteActivity::class.java.simpleName

    /** Data */
    private var isFromInput: Boolean? = null
    // When set, favorite mode wins over isFromInput for the title, icon and hint, because those
    // checks run after the isFromInput ones. setData then also stores the choice as the favorite
    // at this index.
    private var favoritePosition: Int? = null
    // Suggestions list
    private val suggestionsList = arrayListOf<LocationPosition>()
    // Kept so the next call of manageAutocompleteEditText can detach the old watcher before adding
    // a new one.
    private var suggestionsWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autocomplete)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // The view is built on every resume, not once in onCreate, so each return to the screen builds
    // a new adapter and watcher and applies the intent's input text again whenever that text is
    // present.
    override fun onResume() {

        super.onResume()
        initView()
    }

    // Icon delete
    private fun initClearIcon() {

        setClearIcon()
        hideClearIcon()
    }

    // Icon delete
    private fun setClearIcon() {

        val delete = Toolbox.tint(this,
                R.drawable.ic_delete_empty_cross,
                R.color.colorText)
        imageView_clear_autocomplete.setImageDrawable(delete)
    }

    private fun hideClearIcon() {

        imageView_clear_autocomplete.hide() // hidden by default
    }

    // This runs on every text change. setOnClickListener replaces the previous listener, so only
    // one click handler is ever attached.
    private fun showClearIcon() {

        imageView_clear_autocomplete.show()
        manageOnClickClearAutocomplete()
    }

    private fun manageOnClickClearAutocomplete() {

        imageView_clear_autocomplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires the current watcher with empty text before
                // initSuggestions replaces that adapter and watcher with new ones.
                editext_autocomplete.text.clear()
                initSuggestions()
            }
        })
    }

    private fun initView() {

        initClearIcon()
        initEditText()
    }

    // When the hashmap extra is missing, nothing below runs: no title, icon, suggestions or Done
    // handling. The mode flags are read first because every step after them depends on them.
    private fun initEditText() {

        // Get it
        val data = intent.getSerializableExtra(EXTRA_HASHMAP) as? HashMap<String, Any?>

        data?.let {
            // Get it
            isFromInput = data[EXTRA_IS_FROM_INPUT] as Boolean?
            favoritePosition = data[EXTRA_FAVORITE_POSITION] as Int?
            initTitle()
            initAutocompleteEditTextIcon()
            setDataInAutocompleteText(data)
            initAutocompleteFocus()
            initSuggestions()
            manageOnClickSuggestion()
        }
    }

    // If departure or arrival
    private fun initTitle() {

        isFromInput?.let {
            val textId = if (it) R.string.TITLE_YOUR_DEPARTURE_RIDE else R.string.TITLE_YOUR_ARRIVAL_RIDE
            title = resources.getString(textId)
        }
        favoritePosition?.let {
            // Favorites
            title = resources.getString(R.string.TITLE_FAVORITES)
        }
    }

    // Focus on EditText
    private fun initAutocompleteFocus() {

        editext_autocomplete.requestFocus()
    }

    // Init search focus icon : search, departure or arrival point
    private fun initAutocompleteEditTextIcon() {

        // Init
        var iconId = R.drawable.ic_search
        // If departure or arrival
        isFromInput?.let {
            iconId = if (it)
                R.drawable.dot_departure else
                R.drawable.dot_arrival
        }
        // If it favorites
        favoritePosition?.let {
            // Favorites
            iconId = R.drawable.ic_favorite
        }
        setAutocompleteEditTextIcon(iconId)
    }

    private fun setAutocompleteEditTextIcon(idRes: Int) {

        editext_autocomplete.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, idRes), null, null, null)
        editext_autocomplete.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.abc_button_padding_horizontal_material)
    }

    // Example: HISTORY with isFromInput true gives dot_departure, and NODE with false gives
    // ralbetia_ic_node_pickup's counterpart ralbetia_ic_node_dropoff. With isFromInput null, only
    // FAVORITE yields an icon; otherwise the current icon stays.
    private fun setEditTextSuggestionIcon(location: LocationPosition) {

        val iconId: Int? = when (location.type) {
            // Departure & Arrival
            PositionType.GEOLOCATION,
            PositionType.MAP,
            PositionType.GOOGLE,
            PositionType.HISTORY ->
                isFromInput?.let { isFromInput -> if (isFromInput) R.drawable.dot_departure else R.drawable.dot_arrival }
            // Stops
            PositionType.NODE ->
                isFromInput?.let { isFromInput -> if (isFromInput) R.drawable.ralbetia_ic_node_pickup else R.drawable.ralbetia_ic_node_dropoff }
            // Favorites
            PositionType.FAVORITE -> R.drawable.ic_favorite
        }

        iconId?.let { setAutocompleteEditTextIcon(it) }
    }

    // Each call builds a fresh adapter and moves the text watcher onto it, so queries always go to
    // the newest adapter.
    private fun initSuggestions() {

        val adapter = setSuggestionsAdapter()
        manageAutocompleteEditText(adapter)
    }

    private fun setDataInAutocompleteText(data: HashMap<String, Any?>) {

        // Set hint
        isFromInput?.let {
            editext_autocomplete.hint = getString(if (it) R.string.PLACEHOLDER_DEPARTURE else R.string.PLACEHOLDER_DESTINATION)
        }
        favoritePosition?.let {
            // Favorites
            editext_autocomplete.hint = getString(R.string.PLACEHOLDER_ADDRESS)
        }
        // Get it
        val input = getInputData(data)
        input?.let {
            // Set text
            editext_autocomplete.setText(input, TextView.BufferType.EDITABLE)
            editext_autocomplete.setSelection(input.length)
            showClearIcon()
        }
    }

    private fun setSuggestionsAdapter(): AutocompleteAdapter {

        // First init the decoration and the adapter
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // The activity is passed twice: once as a context and once as the AutocompleteDelegate,
        // whose itemSelected is overridden below.
        val autocompleteAdapter = AutocompleteAdapter(this, this, suggestionsList)

        // Init the RecyclerView
        recycler_suggestions.layoutManager = LinearLayoutManager(this)
        recycler_suggestions.adapter = autocompleteAdapter
        // initView runs on every resume: one divider is enough.
        if (recycler_suggestions.itemDecorationCount == 0) recycler_suggestions.addItemDecoration(dividerItemDecoration)

        // The default list is filled before the adapter is returned and wired to the text field.
        resetAutoComplete(autocompleteAdapter)

        return autocompleteAdapter
    }

    /**
     * This method clear all previous suggestions and add :
     * Last suggestions selected
     * My favorites address
     * Use my current location
     */
    private fun resetAutoComplete(autocompleteAdapter: AutocompleteAdapter) {

        autocompleteAdapter.clearSuggestions()
        // Add suggestion list from home and office
        initFavoritesSuggestions()
        // Add stored suggestions
        LocationHistoryManager.getStoredSuggestions()?.let {
            suggestionsList.addAll(it)
        }
        // Add geolocation suggestion
        suggestionsList.add(0, getGeolocationSuggestion())
        // Notify changes to display suggestions
        autocompleteAdapter.notifyDataSetChanged()
    }

    private fun initFavoritesSuggestions() {

        // Add home & office if exist
        Ralbetia.userFavorites.home?.let {
            suggestionsList.add(it)
        }
        Ralbetia.userFavorites.office?.let {
            suggestionsList.add(it)
        }
    }

    // A fresh entry with only a label and no coordinates. The position is filled in by
    // getGeolocationAddress when it is picked.
    private fun getGeolocationSuggestion(): PPosition {

        return PPosition(PositionType.GEOLOCATION, getString(R.string.ACTION_USE_MY_LOCATION))
    }

    private fun getInputData(data: HashMap<String, Any?>): String? {

        // Present key gives the prefill text; absent key gives null and no prefill.
        if (data.containsKey(EXTRA_INPUT)) {
            return data[EXTRA_INPUT] as String
        }
        return null
    }

    // GEOLOCATION, HISTORY and GOOGLE call result only with a non-null location. When their lookup
    // gives null, result is not called at all, and the screen stays open with its current text.
    private fun setLocationPosition(location: LocationPosition, result: (LocationPosition?) -> Unit) {

        when (location.type) {

            PositionType.GEOLOCATION -> {
                // Analytics
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.CURRENT_LOCATION))
                getGeolocationAddress(location) { address -> address?.let { result(address) } }
            }

            PositionType.HISTORY -> {
                // Analytics
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.HISTORY))
                location.position.let {
                    when {
                        // A history entry with a place id gets fresh coordinates from its address;
                        // one without is used exactly as stored.
                        it.hasPlaceId() ->
                            getAddressLocation(location) { newLocation -> newLocation?.let { result(newLocation) } }
                        else -> result(location)
                    }
                }
            }

            PositionType.GOOGLE -> {
                // Analytics
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.ADDRESS))
                // Result
                getAddressLocation(location) { newLocation -> newLocation?.let { result(newLocation) } }
            }

            PositionType.MAP -> {
                // TODO: Map
                throw NotImplementedError()
            }

            PositionType.NODE -> {
                // Analytics
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.BUS_STOP))
                // Result
                result(location)
            }

            PositionType.FAVORITE -> {
                // Analytics
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, getString(R.string.FAVORITE_ADDRESS))
                // Result
                result(location)
            }
        }
    }

    // Returns the live list itself, which resetAutoComplete changes in place.
    fun getSuggestionsList() = suggestionsList

    // The shown text comes from the picked item, while the icon, history entry and setData use the
    // resolved one. setText fires the text watcher, so one more query runs for the chosen name
    // before setData finishes the screen.
    override fun itemSelected(location: LocationPosition) {

        // Update departure/destination/favoritePosition
        setLocationPosition(location) { newLocation ->
            newLocation?.let { selectedLocation ->
                // Update EditText
                val locationName = getLocationName(location)
                editext_autocomplete.setText(locationName, TextView.BufferType.EDITABLE)
                // Update icon
                setEditTextSuggestionIcon(selectedLocation)
                // Store
                LocationHistoryManager.saveSuggestion(selectedLocation)
                // Prepare data to be returned
                setData(selectedLocation)
            } ?: run {
                // Handle error
                initView()
            }
        }
    }

    private fun getLocationName(locationPosition: LocationPosition): String {

        // Example: a NODE shows its name, and a FAVORITE shows position.address. GEOLOCATION shows
        // its label, not the address that was found.
        return when (locationPosition.type) {

            PositionType.GEOLOCATION,
            PositionType.MAP,
            PositionType.NODE -> locationPosition.name

            PositionType.GOOGLE,
            PositionType.HISTORY,
            PositionType.FAVORITE -> locationPosition.position.address
        }
    }

    // Both blocks run when both modes are set. finish sets no activity result; the choice is read
    // back from bookingSearchService or from the user favorites.
    private fun setData(location: LocationPosition) {
        /**
         *  Update departure & destination
         */
        // Update departure & destination
        isFromInput?.let {
            if (it) {
                // Set departure in RalbetiaService
                Ralbetia.bookingSearchService.setDeparture(location)
            } else {
                // Set destination in RalbetiaService
                Ralbetia.bookingSearchService.setDestination(location)
            }
        }
        /**
         * Update favorite position
         */
        favoritePosition?.let { favoritePosition ->
            Ralbetia.setUserFavorite(location.position, favoritePosition)
        }
        // Handle result
        finish()
    }

    // The lookup uses the address text, even for history entries that have a place id. On success
    // it writes the coordinates into the passed object, which may be the one held in
    // suggestionsList, and returns that same object.
    private fun getAddressLocation(location: LocationPosition, result: (LocationPosition?) -> Unit) {
        // Get coordinates from address
        Ralbetia.googleAPI.getPlaceCoordinatesFromAddress(
                location.position.address,
                onSuccess = { latitude, longitude ->
                    // Update location position
                    location.position.latitude = latitude
                    location.position.longitude = longitude
                    // Result
                    result(location)
                },
                onError = { _ ->
                    Logger.v(TAG, "Failed to find coordinate")
                    // Result
                    result(null)
                })
    }

    // Without permission, this asks for it and reports null right away; a later grant is handled
    // in onRequestPermissionsResult. A successful locate that gives a null location calls result
    // not at all. The new position keeps the suggestion's label as its name.
    private fun getGeolocationAddress(locationSuggestion: LocationPosition, result: (LocationPosition?) -> Unit) {

        if (PositionManager.isPermissionGranted(this)) {
            PositionManager.locate(this,
            onSuccess = { location ->
                // Get the current address
                location?.let {
                    val address = PositionManager.getAddressFromLocation(this, location)
                    val locationPosition = PPosition(
                        PositionType.GEOLOCATION,
                        locationSuggestion.name,
                        address,
                        location.latitude,
                        location.longitude)

                    result(locationPosition)
                }
            },
            onFail = {
                // No location found
                result(null)
            })

        } else {
            // Request location permission
            PositionManager.requestPositionPermissions(this)
            // Analytics
            Ralbetia.analyticsManager?.track(PVXAnalyticsManager.View.NATIVE_POPUP.rawValue(),
                    PAnalyticsManager.EventType.APPEAR,
                    hashMapOf(PAnalyticsManager.DataType.FROM.content to SCREEN_NAME, PAnalyticsManager.DataType.TYPE.content to getString(R.string.GEOLOCATION)))
            result(null)
        }
    }

    // TextWatcher calls before, on and after for each edit. Example: deleting the last character
    // makes onTextChanged show the icon and query with "", then afterTextChanged hides the icon
    // and restores the default list.
    private fun manageAutocompleteEditText(autocompleteAdapter: AutocompleteAdapter) {

        // Only the watcher of the newest adapter stays, so a text change queries once.
        suggestionsWatcher?.let { editext_autocomplete.removeTextChangedListener(it) }
        suggestionsWatcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    // Hide clear icon
                    hideClearIcon()
                    // reset old suggestions
                    resetAutoComplete(autocompleteAdapter)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // s is the text before the change; onTextChanged, which runs right after, shows
                // the icon again.
                if (s?.length == 0) {
                    hideClearIcon()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                showClearIcon()
                // The full current text is sent on every change, not only the edited part.
                autocompleteAdapter.getSuggestion(s.toString())
            }
        }
        editext_autocomplete.addTextChangedListener(suggestionsWatcher)
    }

    // Done with text stores the raw string, not a resolved position, as the departure or
    // destination and then finishes. Favorite mode is not updated on this path.
    private fun manageOnClickSuggestion() {

        editext_autocomplete.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = editext_autocomplete.text.toString()
                    if (text.isNotEmpty()) {
                        isFromInput?.let {
                            if (it) {
                                // Set departure in RalbetiaService
                                Ralbetia.bookingSearchService.setDeparture(text)
                            } else {
                                // Set destination in RalbetiaService
                                Ralbetia.bookingSearchService.setDestination(text)
                            }
                        }
                        // Handle result
                        finish()
                    } else {
                        Toast.makeText(
                                this@SearchAutocompleteActivity,
                                getText(R.string.TEXT_NO_ADDRESS_ENTERED), Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Returning true consumes Done; every other action returns false and keeps its
                    // default handling.
                    return true
                }
                return false
            }
        })
    }

    /**
     * permissions
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            REQUEST_CODE_PERMISSION_LOCATION -> {
                // Both the first result and the first permission name are checked, so only a
                // fine-location grant starts the location lookup.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    // This calls setData directly, so unlike itemSelected it neither updates the
                    // text field nor saves to history.
                    getGeolocationAddress(PPosition(PositionType.GEOLOCATION, getString(R.string.LABEL_MY_LOCATION))) {
                        it?.let { location ->
                            // setData serves both modes: search position or favourite.
                            setData(location)
                        } ?: run {
                            // Display toast if address not found
                            Toast.makeText(this, "Adresse introuvable", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                } else {
                    // A denial, or a grant of some other permission, shows the dialog explaining
                    // why location is needed.
                    MapTools.showWhyGeolocateMeDialog(this)
                }
            }
        }
        // super runs for every request code, after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
