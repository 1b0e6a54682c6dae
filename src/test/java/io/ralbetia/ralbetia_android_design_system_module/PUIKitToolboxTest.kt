/*
 * Checks under Robolectric the custom dialog built by PUIKitToolbox.showRalbetiaCustomDialog: its
 * title, message and button texts land in their views, and the positive button is hidden when no
 * positive text is given. A given validate or cancel action receives the dialog and keeps it open,
 * while a button with no action dismisses it. Each dialog test calls the helper on one resumed
 * activity, then reads the dialog through shownDialog; a last test checks an EditText's emptiness.
 */
package io.ralbetia.ralbetia_android_design_system_module

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PUIKitToolboxTest {

    /**
     * setup() drives the activity through create, start and resume, so the dialogs get a live
     * window to attach to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun shownDialog(): AlertDialog {
        // Runs any work still pending on the paused main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Fails the test if no dialog was shown or if the latest one is not an androidx
        // AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun customDialogShowsTextsAndRunsTheValidateAction() {
        var validated: AlertDialog? = null
        PUIKitToolbox.showRalbetiaCustomDialog(activity, "Annuler le trajet ?", "Le trajet sera perdu.",
            positiveText = "Oui", negativetext = "Non", validate = { validated = it })
        val dialog = shownDialog()

        assertEquals("Annuler le trajet ?", dialog.findViewById<TextView>(R.id.tv_custom_dialog_title)!!.text.toString())
        assertEquals("Le trajet sera perdu.", dialog.findViewById<TextView>(R.id.tv_custom_dialog_message)!!.text.toString())
        assertEquals("Non", dialog.findViewById<Button>(R.id.btn_negative)!!.text.toString())
        val positive = dialog.findViewById<Button>(R.id.btn_positive)!!
        assertEquals(View.VISIBLE, positive.visibility)
        assertEquals("Oui", positive.text.toString())

        positive.performClick()
        // The action gets the very dialog that was shown, checked by identity rather than
        // equality.
        assertSame(dialog, validated)
        // A given action replaces the dismiss.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun customDialogWithoutPositiveTextKeepsOneButtonThatDismisses() {
        PUIKitToolbox.showRalbetiaCustomDialog(activity, "Titre", "Message", negativetext = "Fermer")
        val dialog = shownDialog()

        // With positiveText left out, the positive button takes no space at all (GONE, not
        // INVISIBLE).
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.btn_positive)!!.visibility)
        dialog.findViewById<Button>(R.id.btn_negative)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun customDialogNegativeButtonRunsTheCancelAction() {
        var cancelled: AlertDialog? = null
        PUIKitToolbox.showRalbetiaCustomDialog(activity, "Titre", "Message", "Oui", "Non", cancel = { cancelled = it })
        val dialog = shownDialog()

        dialog.findViewById<Button>(R.id.btn_negative)!!.performClick()
        assertSame(dialog, cancelled)
        // The cancel action, like validate, takes the place of dismissing.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun editableIsEmptyTellsWhetherAFieldHoldsText() {
        val field = EditText(activity)
        assertTrue(field.text.isEmpty())
        field.setText("Mairie")
        assertFalse(field.text.isEmpty())
    }
}
