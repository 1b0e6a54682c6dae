/*
 * Checks how the home page's search handles bad input, both before it asks the server and from the
 * server's answer. Before each test, a new user is made. The first test sets departure and
 * destination directly on Ralbetia.bookingSearchService, taps go on the main page and reads the
 * refusal AlertDialog the server's answer brings. It checks that dialog's buttons, and for one
 * refusal the browser intent its neutral button starts. The second test goes through the
 * autocomplete page. There an empty entry is refused with a toast, and a typed name is kept as the
 * departure.
 */
package io.ralbetia.padamvx.booking

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.booking.BookingSteps.home
import io.ralbetia.padamvx.booking.BookingSteps.launch
import io.ralbetia.padamvx.booking.BookingSteps.tap
import io.ralbetia.padamvx.booking.BookingSteps.waitFor
import io.ralbetia.padamvx.bookingsearch.autocomplete.SearchAutocompleteActivity
import io.ralbetia.services.PositionType
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.clinique
import io.ralbetia.testsupport.AppDriver.dialog
import io.ralbetia.testsupport.AppDriver.dialogTexts
import io.ralbetia.testsupport.AppDriver.mediatheque
import io.ralbetia.testsupport.AppDriver.newUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** What the search checks before and after asking the server. */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {
    /**
     * Runs before each test, so every test starts on an account of its own.
     */
    @Before fun account() { newUser() }

    @Test fun searchErrorsAreShownAnd745LinksToTheLines() {
        val (main, home) = home()
        Ralbetia.bookingSearchService.setDeparture(mediatheque)
        Ralbetia.bookingSearchService.setDestination(PPosition(PositionType.GOOGLE, "Ferme des Crêts", "Route des Crêts", 45.26, 5.82))
        tap(main.get(), R.id.button_go)
        waitFor { dialogTexts().contains("Aucun arrêt ne dessert votre destination") }
        val error = dialog() as AlertDialog
        // This refusal has a neutral button with the know-more label.
        assertEquals(main.get().getString(R.string.ACTION_KNOWMORE), error.getButton(AlertDialog.BUTTON_NEUTRAL).text)
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Idles the main looper so the work the click posted runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val browser = BookingSteps.started()!!
        // The neutral button opens a browser-style ACTION_VIEW intent on a fixed address.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/lignes", browser.dataString)
        // After a refusal, no book button is offered on the home page.
        assertFalse(home.view!!.findViewById<View>(R.id.btn_book).isShown)

        // Another refusal (both places served by one stop) only offers to close.
        Ralbetia.bookingSearchService.setDestination(PPosition(PositionType.GOOGLE, "Boulangerie du Marché", "3 place du Marché", 45.193, 5.728))
        Ralbetia.bookingSearchService.setDeparture(PPosition(PositionType.GOOGLE, "Place du Marché", "Place du Marché", 45.1926, 5.7291))
        tap(main.get(), R.id.button_go)
        waitFor { dialogTexts().contains("Le départ et l'arrivée sont desservis par le même arrêt") }
        val refusal = dialog() as AlertDialog
        // This refusal hides the neutral button, so the positive OK button is the only way out.
        assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_NEUTRAL).visibility)
        assertEquals(main.get().getString(R.string.ACTION_OK), refusal.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test fun emptyFieldsAreCheckedBeforeTheSearch() {
        val (main, home) = home()
        Ralbetia.bookingSearchService.setDestination(clinique)
        val from = home.view!!.findViewById<View>(R.id.block_search_params).findViewById<TextView>(R.id.tv_search_from)
        // Only the destination is set, so the departure field is empty.
        assertEquals("", from.text.toString())
        // While the departure is missing, the go button is not shown, so no search can be sent.
        assertFalse(main.get().findViewById<View>(R.id.button_go).isShown)

        tap(main.get(), R.id.tv_search_from)
        // Launches the autocomplete page from the intent that tapping the departure field started.
        val page = launch(SearchAutocompleteActivity::class.java, AppDriver.nextStarted()!!).get()
        val field = page.findViewById<EditText>(R.id.editext_autocomplete)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Submitting an empty field shows the no-address toast.
        assertEquals(page.getString(R.string.TEXT_NO_ADDRESS_ENTERED), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        // The page stays open and no departure is set.
        assertNull(Ralbetia.bookingSearchService.search.departure)

        field.setText("Cinéma Le Rex")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(page.isFinishing)
        // A typed name with no suggestion chosen is still kept as the departure's name, and the
        // page closes.
        assertEquals("Cinéma Le Rex", Ralbetia.bookingSearchService.search.departure!!.name)
        tap(main.get(), R.id.button_go)
        // With both ends now set, the search goes through and the book button appears.
        waitFor { home.view!!.findViewById<View>(R.id.btn_book).isShown }
    }
}
