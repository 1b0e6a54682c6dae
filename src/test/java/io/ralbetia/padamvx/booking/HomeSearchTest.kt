/*
 * Tests the home map page and the search a user builds on it. Each test starts the app from the
 * launcher with BookingSteps.home() and works through the pages the home page starts, such as
 * autocomplete, date and time, seats and map settings. Each of those pages is launched from the
 * intent the app asked for. The tests check the shared search in
 * Ralbetia.bookingSearchService.search, the home page's texts and the map's markers. A change made
 * on another page is read back on the home page after main.pause().resume(), and a new account is
 * made before each test.
 */
package io.ralbetia.padamvx.booking

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.model.LatLng
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PNode
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.booking.BookingSteps.home
import io.ralbetia.padamvx.booking.BookingSteps.launch
import io.ralbetia.padamvx.booking.BookingSteps.searchFromHome
import io.ralbetia.padamvx.booking.BookingSteps.tap
import io.ralbetia.padamvx.booking.BookingSteps.waitFor
import io.ralbetia.padamvx.bookingsearch.autocomplete.SearchAutocompleteActivity
import io.ralbetia.padamvx.bookingsearch.dateandtime.SearchDateTimePickerActivity
import io.ralbetia.padamvx.bookingsearch.mapsettings.MapSettingsActivity
import io.ralbetia.padamvx.bookingsearch.mapsearch.MapSearchFragment
import io.ralbetia.padamvx.bookingsearch.seats.SeatActivity
import io.ralbetia.services.PositionType
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.clinique
import io.ralbetia.testsupport.AppDriver.mediatheque
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/** The home map and the search a user builds on it, up to the propositions. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {
    /**
     * This is a getter, so each read goes through the service and returns its current search
     * object.
     */
    private val search get() = Ralbetia.bookingSearchService.search

    /**
     * Each test runs with a newly created account.
     */
    @Before fun account() { newUser() }

    /** The stops drawn (one marker each, or one a group) around the map's centre. */
    private fun stopsOnMap(home: MapSearchFragment) = home.mapDelegate.getMap()!!.markers.filter { it.icon?.resourceId == R.drawable.pin_node || it.title?.toIntOrNull() != null }
        .map { it.position }.toSet()

    /**
     * Reads a text from within the home page's search-parameters block, because the home sheet and
     * the search fields share ids and only that block holds the intended view.
     */
    private fun readyText(home: MapSearchFragment, id: Int) = home.view!!.findViewById<View>(R.id.block_search_params).findViewById<TextView>(id).text.toString()

    @Test fun homeMapShowsTheStopsAndMyPosition() {
        val app = RuntimeEnvironment.getApplication()
        // Location permission is granted before the page starts, so the map's my-location layer is
        // enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (main, home) = home()
        val map = home.mapDelegate.getMap()!!
        waitFor { map.markers.isNotEmpty() }
        // The stops within a screen of the territory's centre: Mairie and Place du Marché.
        assertEquals(setOf(LatLng(45.188, 5.7245), LatLng(45.1925, 5.729)), stopsOnMap(home))
        assertTrue(map.isMyLocationEnabled)

        // Tapping locate and then simulating a GPS fix must move the camera onto exactly that fix.
        tap(main.get(), R.id.imageView_locate)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.1931; longitude = 5.7290; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)
        waitFor { map.cameraPosition.target == LatLng(45.1931, 5.7290) }
    }

    /** A stop tapped on the map is drawn selected in place of its pin; the one tapped before gets its pin back. */
    @Test fun aStopTappedIsShownSelected() {
        val (_, home) = home()
        val map = home.mapDelegate.getMap()!!
        // Waits until both nearby stops are drawn.
        waitFor { stopsOnMap(home).size == 2 }
        // Gives the positions of the markers drawn with the given icon.
        fun pins(icon: Int) = map.markers.filter { it.icon?.resourceId == icon }.map { it.position }.toSet()
        val mairie = LatLng(45.188, 5.7245)
        val marche = LatLng(45.1925, 5.729)
        // Tapping Mairie gives it the selected pin and leaves Marché with the plain stop pin;
        // tapping Marché then swaps the two.
        map.clickMarker(map.markers.first { it.position == mairie })
        assertEquals(setOf(mairie), pins(R.drawable.pin_selected_node))
        assertEquals(setOf(marche), pins(R.drawable.pin_node))
        map.clickMarker(map.markers.first { it.position == marche })
        assertEquals(setOf(marche), pins(R.drawable.pin_selected_node))
        assertEquals(setOf(mairie), pins(R.drawable.pin_node))
    }

    @Test fun autocompleteGivesAPlaceAStopAndAFavourite() {
        // Stores clinique as a favourite on the server before the home page starts, so the
        // autocomplete can offer it.
        StandIn.ok<Any?> { ok, ko -> Ralbetia.api.setFavorite(clinique, null, { h, _ -> ok(h) }, ko) }
        val (main, home) = home()
        // A place: the destination field, a few letters, the place's row.
        tap(main.get(), R.id.tv_search_to)
        var page = launch(SearchAutocompleteActivity::class.java, AppDriver.nextStarted()!!).get()
        page.findViewById<EditText>(R.id.editext_autocomplete).setText("Médiat")
        // The row is found by the place's address text.
        tap(page.window.decorView, "4 rue de la République")
        waitFor { page.isFinishing }
        // A place from the search provider has type GOOGLE and keeps its own latitude; 1e-6 is the
        // allowed error in degrees.
        assertEquals(PositionType.GOOGLE, search.destination!!.type)
        assertEquals(45.1895, search.destination!!.position.latitude, 1e-6)
        assertEquals("Médiathèque", readyText(home, R.id.tv_search_to))

        // A stop: the departure field, the stop's row.
        tap(main.get(), R.id.tv_search_from)
        page = launch(SearchAutocompleteActivity::class.java, AppDriver.nextStarted()!!).get()
        page.findViewById<EditText>(R.id.editext_autocomplete).setText("Mairie")
        tap(page.window.decorView, "Mairie")
        waitFor { page.isFinishing }
        // Picking a stop sets a PNode as departure, here the one with id 2.
        assertEquals(2, (search.departure as PNode).id)
        assertEquals("Mairie", readyText(home, R.id.tv_search_from))

        // A favourite: offered among the first suggestions.
        tap(main.get(), R.id.tv_search_to)
        page = launch(SearchAutocompleteActivity::class.java, AppDriver.nextStarted()!!).get()
        // Nothing is typed; the favourite's row is tapped by its address, and it sets a FAVORITE
        // destination.
        tap(page.window.decorView, "30 boulevard de l'Hôpital")
        waitFor { page.isFinishing }
        assertEquals(PositionType.FAVORITE, search.destination!!.type)
        assertEquals(45.198, search.destination!!.position.latitude, 1e-6)
    }

    @Test fun dateAndTimeThenAsSoonAsPossible() {
        val (main, home) = home()
        Ralbetia.bookingSearchService.setDestination(clinique)
        // With a destination set and no date chosen, the calendar field shows the
        // as-soon-as-possible label.
        assertEquals(main.get().getString(R.string.LABEL_ASAP), readyText(home, R.id.tv_calendar))
        tap(main.get(), R.id.tv_calendar)
        var page = launch(SearchDateTimePickerActivity::class.java, AppDriver.nextStarted()!!).get()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // If tomorrow falls in the next month, the calendar is first moved on one month; for
        // example, on 31 January tomorrow is 1 February.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) tap(page, R.id.imageView_arrow_next)
        waitFor { day(page.window.decorView, tomorrow.get(Calendar.DAY_OF_MONTH)) != null }
        // The tap goes to the day cell's parent view.
        tap(day(page.window.decorView, tomorrow.get(Calendar.DAY_OF_MONTH))!!.parent as View)
        val hours = page.findViewById<NumberPicker>(R.id.nb_picker_hours)
        // The time is set to 10:30. The AM/PM picker is set only when it is shown, and 0 there is
        // the morning, as twelveHourClockKeepsTheMorning shows.
        hours.value = 10
        page.findViewById<NumberPicker>(R.id.nb_picker_AM_PM).takeIf { it.isShown }?.value = 0
        page.findViewById<NumberPicker>(R.id.nb_picker_minutes).value = 30
        // The time-restriction picker's value is the enum ordinal.
        page.findViewById<NumberPicker>(R.id.nb_picker_time_restriction).value = TimeRestrictionType.ARRIVAL.ordinal
        tap(page, R.id.btn_validate)
        assertTrue(page.isFinishing)
        val picked = Calendar.getInstance().apply { time = search.dateTime }
        // search.dateTime must give back tomorrow's day of the year at 10:30, as an arrival time
        // on a DATE request.
        assertEquals(listOf(tomorrow.get(Calendar.DAY_OF_YEAR), 10, 30), listOf(picked.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)))
        assertEquals(TimeRestrictionType.ARRIVAL, search.timeRestriction)
        assertEquals(RequestType.DATE, search.requestType)
        main.pause().resume()
        // After the home page resumes, the calendar text contains 10:30; the message shows the
        // actual text on failure.
        assertTrue(readyText(home, R.id.tv_calendar), readyText(home, R.id.tv_calendar).contains("10:30"))

        tap(main.get(), R.id.tv_calendar)
        page = launch(SearchDateTimePickerActivity::class.java, AppDriver.nextStarted()!!).get()
        // The asap button switches the request back to NEXT_SERVICE, and the label returns.
        tap(page, R.id.btn_asap)
        assertEquals(RequestType.NEXT_SERVICE, search.requestType)
        main.pause().resume()
        assertEquals(main.get().getString(R.string.LABEL_ASAP), readyText(home, R.id.tv_calendar))
    }

    /** On a 12-hour clock in a locale whose morning marker is not "AM", 9:30 shows as AM and stays 9:30 when confirmed. */
    @Config(qualifiers = "ja")
    @Test fun twelveHourClockKeepsTheMorning() {
        // Sets the system to a 12-hour clock before the home page starts.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "12")
        val (main, _) = home()
        Ralbetia.bookingSearchService.setDestination(clinique)
        // Tomorrow at 9:30 is set directly on the search, not through the picker.
        search.dateTime = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30) }.time
        tap(main.get(), R.id.tv_calendar)
        val page = launch(SearchDateTimePickerActivity::class.java, AppDriver.nextStarted()!!).get()
        // The picker opens on hour 9 with the AM/PM picker at 0, the morning, and validating keeps
        // 9:30.
        assertEquals(listOf(9, 0), listOf(R.id.nb_picker_hours, R.id.nb_picker_AM_PM).map { page.findViewById<NumberPicker>(it).value })
        tap(page, R.id.btn_validate)
        val picked = Calendar.getInstance().apply { time = search.dateTime }
        assertEquals(listOf(9, 30), listOf(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)))
    }

    /**
     * Matches the day cell whose text is n and that is shown, enabled and has a background; it
     * returns null until such a cell is drawn.
     */
    private fun day(root: View, n: Int): View? =
        AppDriver.find(root) { it.id == R.id.tv_calendar_day && it.isShown && it.isEnabled && it.background != null && (it as TextView).text == "$n" }

    @Test fun seatsChosenOnTheSeatPage() {
        val (main, home) = home()
        Ralbetia.bookingSearchService.setDestination(clinique)
        tap(main.get(), R.id.tv_seats)
        val page = launch(SeatActivity::class.java, AppDriver.nextStarted()!!).get()
        // Each plus is tapped once, and standard ends at 2, so it starts at 1 while accessible
        // starts at 0.
        page.findViewById<View>(R.id.block_standard_seat).findViewById<View>(R.id.btn_plus).performClick()
        page.findViewById<View>(R.id.block_access_seat).findViewById<View>(R.id.btn_plus).performClick()
        tap(page, R.id.button_validate)
        assertTrue(page.isFinishing)
        assertEquals(2, search.requestedStandardSeats)
        assertEquals(1, search.requestedAccessSeats)
        main.pause().resume()
        // The seats field shows the total, 2 + 1 = 3, in the passenger-number label.
        assertEquals(main.get().getString(R.string.LABEL_PASSENGER_NUMBER).format(3), readyText(home, R.id.tv_seats))
    }

    @Test fun swapExchangesDepartureAndDestination() {
        val (main, home) = home()
        Ralbetia.bookingSearchService.setDeparture(mediatheque)
        Ralbetia.bookingSearchService.setDestination(clinique)
        // Swap exchanges both the search's places and the two texts on the home page.
        tap(main.get(), R.id.btn_swap_positions)
        assertEquals("Clinique des Alpes", search.departure!!.name)
        assertEquals("Médiathèque", search.destination!!.name)
        assertEquals("Clinique des Alpes", readyText(home, R.id.tv_search_from))
        assertEquals("Médiathèque", readyText(home, R.id.tv_search_to))
    }

    @Test fun searchShowsThePropositionsAndTheItinerary() {
        val (_, home) = home()
        searchFromHome(home)
        assertEquals(3, search.propositions.size)
        val first = search.propositions.first()
        val texts = AppDriver.texts(home.view!!.findViewById<View>(R.id.block_propositions))
        // The first proposition's pickup and drop-off stop names appear in the propositions block.
        assertTrue(texts.toString(), texts.contains(first.pickupNode.name) && texts.contains(first.dropoffNode.name))
        val map = home.mapDelegate.getMap()!!
        val icons = map.markers.map { it.icon?.resourceId }
        // The map shows pickup and drop-off pins, and at least two polylines are drawn for the
        // itinerary.
        assertTrue(icons.toString(), icons.containsAll(listOf(R.drawable.pin_pickup, R.drawable.pin_dropoff)))
        waitFor { map.polylines.size >= 2 }
    }

    @Test fun mapSettingsHideTheStops() {
        val (main, home) = home()
        waitFor { home.mapDelegate.getMap()!!.markers.isNotEmpty() }
        // The settings page opens from the main page's menu item.
        shadowOf(main.get()).clickMenuItem(R.id.action_map_settings)
        val page = launch(MapSettingsActivity::class.java, AppDriver.nextStarted()!!).get()
        val switch = page.findViewById<SwitchCompat>(R.id.switch_nodes_display)
        assertTrue(switch.isChecked)
        // One click switches off the stop display, and validate stores false in the app's storage.
        switch.performClick()
        tap(page, R.id.btn_validate)
        assertTrue(page.isFinishing)
        assertFalse(App.ralbetiaStorage.getUserMapSettingsNodeDisplay())
        main.pause().resume()
        // Once the main page resumes, the home map drops every stop marker.
        waitFor { stopsOnMap(home).isEmpty() }
    }
}
