package io.ralbetia.padamvx.account

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.account.UserSteps.field
import io.ralbetia.padamvx.account.UserSteps.type
import io.ralbetia.padamvx.bookingsearch.autocomplete.SearchAutocompleteActivity
import io.ralbetia.padamvx.userinfo.account.editfavorites.EditUserFavoritesActivity
import io.ralbetia.padamvx.userinfo.account.editpassword.EditUserPasswordActivity
import io.ralbetia.padamvx.userinfo.account.editphone.EditUserPhoneActivity
import io.ralbetia.padamvx.userinfo.account.edituserinfo.EditUserInfoActivity
import io.ralbetia.padamvx.userinfo.account.managedata.ManageUserDataActivity
import io.ralbetia.padamvx.userinfo.account.notificationsettings.NotificationSettingsActivity
import io.ralbetia.padamvx.userinfo.account.territory.TerritorySelectionActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.PASSWORD
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.data
import io.ralbetia.testsupport.AppDriver.fetchParameters
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.open
import io.ralbetia.testsupport.AppDriver.settle
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.tapInDialog
import io.ralbetia.testsupport.StandIn
import io.ralbetia.testsupport.StandIn.ko
import io.ralbetia.testsupport.StandIn.ok
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The account page and the pages it opens: details, password, phone, favourites, territory, notifications, my data. */
@RunWith(RobolectricTestRunner::class)
class AccountEditTest {
    /**
     * Asks the server for the signed-in user's details through getUserInfos, run by StandIn.ok,
     * then returns Ralbetia.user cast to PCustomer. The test expects that call to have refreshed
     * Ralbetia.user, and the cast throws if the user is not a customer.
     */
    private fun serverUser(): PCustomer { ok<Any?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }; return Ralbetia.user as PCustomer }

    /**
     * Builds a sign-in call without running it, in the (success, failure) shape that StandIn.ok
     * and StandIn.ko take. The service's three-argument failure callback is narrowed to message
     * and code, and its third argument is dropped.
     */
    private fun signIn(email: String, password: String) = { s: (Any?) -> Unit, f: (String, Int) -> Unit ->
        Ralbetia.loginService.signIn(email, password, s) { m, c, _ -> f(m, c) }
    }

    @Test fun accountPageSendsEditedNameAndEmailThroughTheEditPage() {
        newUser()
        val main = open(MainActivity::class.java).get()
        // Opens the side menu without animation so that its header is in place; settle() lets the
        // layout run before the header's first child is tapped.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        settle()
        tap(main.findViewById<ViewGroup>(R.id.block_header).getChildAt(0))
        // The account form is shown inside the main page, not in a new activity, so the test waits
        // until its first-name field exists.
        settle { main.findViewById<View?>(R.id.edt_account_first_name) != null }
        val first = main.findViewById<EditText>(R.id.edt_account_first_name)
        val save = main.findViewById<View>(R.id.btn_account_save)
        assertEquals("Léa", first.text.toString())
        // Before any edit, the save button is not shown.
        assertFalse(save.isShown)

        // The phone row starts another page, which is not launched; only its intent is checked,
        // and it must carry the current number as extra-phone-number.
        tap(main.findViewById<View>(R.id.tv_account_phone_number))
        assertEquals("+33611223344", data(AppDriver.nextStarted())["extra-phone-number"])

        // The email is made unique with nanoTime, because the server refuses an address that an
        // account already uses (see serverFieldErrorsShowUnderTheirFields).
        val email = "lou${System.nanoTime()}@ralbetia.test"
        first.setText("Lou")
        main.findViewById<EditText>(R.id.edt_account_email).setText(email)
        tap(save)
        // Saving leads to EditUserInfoActivity, which AppDriver.follow() starts; the change is
        // confirmed from that page's validate button.
        val edit = AppDriver.follow() as EditUserInfoActivity
        tap(edit.findViewById<View>(R.id.btn_user_info_validate))
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(str(R.string.LABEL_PROFILE_UPDATED), ShadowToast.getTextOfLatestToast())
        val user = serverUser()
        // The last name stays Durand, so only the two edited fields changed on the server.
        assertEquals(listOf("Lou", "Durand", email), listOf(user.firstName, user.lastName, user.email))
    }

    @Test fun passwordChangeTakesTheNewPassword() {
        val email = newUser()
        val a = open(EditUserPasswordActivity::class.java).get()
        val save = a.findViewById<View>(R.id.btn_user_edit_password_validate)
        // Validate is disabled while the fields are empty, and it is disabled again once a
        // successful change has cleared them (checked below).
        assertFalse(save.isEnabled)
        type(a, str(R.string.PLACEHOLDER_OLD_PASSWORD), PASSWORD)
        type(a, str(R.string.PLACEHOLDER_NEW_PASSWORD), "nouveau123")
        type(a, str(R.string.PLACEHOLDER_NEW_PASSWORD_CONFIRMATION), "nouveau123")
        tap(save)
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Votre mot de passe a été modifié", ShadowToast.getTextOfLatestToast())
        assertEquals("", field(a, str(R.string.PLACEHOLDER_OLD_PASSWORD)).text.toString())
        assertFalse(save.isEnabled)
        // Signs out, so the two sign-in calls check the stored password: the old one must now be
        // refused and the new one accepted.
        Ralbetia.loginService.logOut(false)
        ko(signIn(email, PASSWORD))
        ok<Any?>(signIn(email, "nouveau123"))
    }

    /**
     * Puts one character of code into each of the four code fields, in order. The code must have
     * at least four characters or code[i] throws.
     */
    private fun enterCode(a: EditUserPhoneActivity, code: String) =
        listOf(R.id.edt_value_1, R.id.edt_value_2, R.id.edt_value_3, R.id.edt_value_4).forEachIndexed { i, id ->
            a.findViewById<EditText>(id).setText(code[i].toString())
        }

    @Test fun phoneChangeIsConfirmedByTheSmsCode() {
        newUser()
        val a = open(EditUserPhoneActivity::class.java, hashMapOf("extra-phone-number" to "+33611223344")).get()
        val validate = a.findViewById<View>(R.id.btn_edit_phone_validate)
        assertFalse(validate.isEnabled)
        // The number is typed without its country prefix, and the server is expected to store it
        // as +33633445566.
        a.findViewById<EditText>(R.id.edt_phone_number).setText("633445566")
        tap(validate)
        // The code fields appear in this same activity once the server has sent the SMS.
        settle { a.findViewById<View?>(R.id.edt_value_1) != null }
        val code = StandIn.server.smsCodes["+33633445566"]!!

        // A wrong code is entered first; it brings an error dialog, and after OK the page stays
        // open.
        enterCode(a, "0000")
        tap(a.findViewById<View>(R.id.btn_code_validation_validate))
        awaitDialog("Code de validation incorrect")
        tapInDialog(str(R.string.ACTION_OK))
        assertFalse(a.isFinishing)

        enterCode(a, code)
        tap(a.findViewById<View>(R.id.btn_code_validation_validate))
        // The right code finishes the page, and the server then holds the new number.
        assertTrue(settle { a.isFinishing })
        assertEquals("+33633445566", serverUser().phoneNumber)
    }

    @Test fun favouriteChosenInAutocompleteIsSavedOnConfirm() {
        newUser()
        val page = open(EditUserFavoritesActivity::class.java)
        val a = page.get()
        // Both favourite slots start empty, each showing the add-address label.
        assertEquals(2, AppDriver.texts(a).count { it == str(R.string.LABEL_ADD_ADDRESS) })
        tap(a, str(R.string.LABEL_ADD_ADDRESS))
        val ac = AppDriver.follow() as SearchAutocompleteActivity
        // A few letters bring the suggestions; the test waits for a row containing République and
        // taps it, which closes the autocomplete page.
        ac.findViewById<EditText>(R.id.editext_autocomplete).setText("Médiath")
        val list = ac.findViewById<RecyclerView>(R.id.recycler_suggestions)
        settle { AppDriver.texts(list).any { "République" in it } }
        tap(list, AppDriver.texts(list).first { "République" in it })
        assertTrue(settle { ac.isFinishing })

        // Pausing and resuming the favourites page makes it show the chosen address, leaving one
        // slot with the add-address label.
        page.pause().resume()
        settle()
        assertEquals(1, AppDriver.texts(a).count { it == str(R.string.LABEL_ADD_ADDRESS) })
        // Validate finishes the page; serverUser() then refetches the user, and the test expects
        // Ralbetia.userFavorites to hold the saved home address and no office.
        tap(a.findViewById<View>(R.id.btn_user_info_validate))
        assertTrue(settle { a.isFinishing })
        serverUser()
        assertTrue(Ralbetia.userFavorites.home?.address.orEmpty().contains("République"))
        assertEquals(null, Ralbetia.userFavorites.office)
    }

    @Test fun territoryChoiceListsTheOtherTerritoriesAndMakesThePickCurrent() {
        newUser()
        val ville = ParametersManager.currentTerritoryParams
        // The second territory is a copy of the current one with key vallee, tag Montagne and area
        // name Vallée, so the list has a territory other than the current one to show.
        val json = JSONObject(ville.json.toString()).put("territory_key", "vallee").put("territory_tags", JSONArray(listOf("Montagne")))
        json.getJSONObject("geography").put("area_name", "Vallée")
        ParametersManager.setTerritoryParameters(arrayListOf(ville, PTerritoryParameters(json)))
        try {
            val a = open(TerritorySelectionActivity::class.java).get()
            val list = a.findViewById<RecyclerView>(R.id.recycler_territories)
            val validate = a.findViewById<View>(R.id.btn_territory_validate)
            // Only Vallée is listed, because the current territory is left out.
            assertEquals(listOf("Vallée"), AppDriver.texts(list))
            // gare matches no territory, so the list empties and the no-territory block shows its
            // text.
            a.findViewById<EditText>(R.id.edt_territory_search).setText("gare")
            settle { AppDriver.texts(list).isEmpty() }
            assertTrue(AppDriver.texts(a.findViewById<View>(R.id.block_no_territory)).isNotEmpty())
            // Neither the name Vallée nor the key vallee contains mont, so the row is expected to
            // come back through its Montagne tag.
            a.findViewById<EditText>(R.id.edt_territory_search).setText("mont")
            settle { AppDriver.texts(list).isNotEmpty() }
            assertFalse(validate.isEnabled)
            tap(list, "Vallée")
            // The pick becomes current as soon as validate is tapped, with no wait, and the page
            // finishes.
            tap(validate)
            assertEquals("vallee", ParametersManager.currentTerritoryParams.territoryKey)
            assertTrue(a.isFinishing)
        } finally {
            // Refetches the parameters even if an assertion failed, replacing the two-territory
            // list that was set above.
            fetchParameters()
        }
    }

    @Test fun notificationSwitchesShowTheStoredTagsAndPromotionsSaveTheOptIn() {
        newUser()
        // Finds the row whose view tag equals the notification tag and returns its switch, or null
        // while that row is not drawn.
        fun switchOf(a: NotificationSettingsActivity, tag: String) =
            AppDriver.find(a.window.decorView) { it.tag == tag }?.findViewById<Switch>(R.id.switch_notification)
        // Opens the settings page and waits until no dialog is showing and the promotion row is
        // drawn, asserting that this happens.
        fun page() = open(NotificationSettingsActivity::class.java).get().also { a ->
            assertTrue(settle { AppDriver.dialog() == null && switchOf(a, "PromotionNotifications") != null })
        }
        val tags = listOf("GeneralAnnouncementsNotifications", "ServiceNotifications", "PromotionNotifications")
        val a = page()
        assertTrue(AppDriver.texts(a).contains(str(R.string.LABEL_PROMOTIONS)))
        // A new user starts with announcements and service notifications on and promotions off.
        assertEquals(listOf(true, true, false), tags.map { switchOf(a, it)!!.isChecked })
        tap(switchOf(a, "ServiceNotifications")!!)
        // Turning promotions on sets optInMarket, first on the local user and then on the server.
        tap(switchOf(a, "PromotionNotifications")!!)
        assertTrue(settle { (Ralbetia.user as PCustomer).optInMarket })
        assertTrue(serverUser().optInMarket)
        // A newly opened page reads the settings back: service is now off and promotions are on.
        val again = page()
        assertEquals(listOf(true, false, true), tags.map { switchOf(again, it)!!.isChecked })
    }

    @Test fun myDataSavesTheOptInThenDeletesTheAccount() {
        val email = newUser()
        // The page is opened with opt-in false, so save stays disabled until the checkbox changes
        // it.
        val a = open(ManageUserDataActivity::class.java, hashMapOf("extra-user-opt-in-market" to false)).get()
        val save = a.findViewById<View>(R.id.btn_opt_in_save)
        assertFalse(save.isEnabled)
        tap(a.findViewById<View>(R.id.checkbox))
        tap(save)
        assertTrue(settle { (Ralbetia.user as PCustomer).optInMarket })
        // After the save, the button is disabled again.
        assertFalse(save.isEnabled)
        assertTrue(serverUser().optInMarket)

        // Delete asks for confirmation in a dialog. Confirming sends the app back to
        // SplashActivity and signs the user out, and the old credentials are then refused.
        tap(a.findViewById<View>(R.id.view_delete_account))
        tapInDialog(str(R.string.ACTION_DELETE))
        assertEquals(SplashActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        assertFalse(Ralbetia.loginService.isLogged())
        // ko returns the failure, and its message is the server's wrong-credentials text.
        assertEquals("Identifiants incorrects", ko(signIn(email, PASSWORD)).message)
    }
}
