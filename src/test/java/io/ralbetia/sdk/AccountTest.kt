package io.ralbetia.sdk

import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.services.PositionType
import io.ralbetia.testsupport.StandIn.await
import io.ralbetia.testsupport.StandIn.ko
import io.ralbetia.testsupport.StandIn.ok
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : SdkTest() {

    @Test fun signUpThenSignInThenUserInfos() {
        val email = newEmail()
        assertEquals(email, signUp(email).email)
        Ralbetia.loginService.logOut(false)
        assertFalse(Ralbetia.loginService.isLogged())
        signIn(email, "motdepasse1")
        assertTrue(Ralbetia.loginService.isLogged())
        assertNull(ok<PPopup?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) })
        assertEquals("Alice Durand", Ralbetia.user!!.let { "${it.firstName} ${it.lastName}" })
    }

    @Test fun demoAccountGetsItsPopupOnce() {
        signIn("demo@ralbetia.test", "demo1234")
        assertEquals("Nouveau", ok<PPopup?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }!!.title)
        assertNull(ok<PPopup?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) })
    }

    @Test fun wrongPasswordOrFormGivesTheServerFieldErrors() {
        val email = newEmail()
        signUp(email)
        var errors: JSONObject? = null
        val failed = ko { s, f -> Ralbetia.loginService.signIn(email, "mauvais", s) { m, c, e -> errors = e; f(m, c) } }
        assertEquals(401, failed.code)
        assertEquals("Identifiants incorrects", failed.message)
        assertEquals("Mot de passe incorrect", errors!!.firstError("password"))
        ko { s, f -> Ralbetia.loginService.signUp(email, "court", "autre", "", "Durand", "+33600000001", false, s) { m, c, e -> errors = e; f(m, c) } }
        assertEquals(setOf("email", "password", "confirmation_password", "first_name"), errors!!.keys().asSequence().toSet())
    }

    @Test fun userInfosNeedASession() {
        assertEquals(401, ko { s, f -> Ralbetia.loginService.getUserInfos(s, f) }.code)
    }

    @Test fun parametersAndTerritories() {
        val territories = ok<Int> { s, f -> ParametersManager.fetch(null, { _, t -> s(t.size) }, f) }
        assertEquals(1, territories)
        assertEquals("ville", ParametersManager.currentTerritoryParams.territoryKey)
        assertEquals(4, ParametersManager.currentTerritoryParams.bookingFeatures.maxSeatsInBus)
        assertTrue(ParametersManager.isAccessEnabled)
        assertTrue(ParametersManager.serverParameters.feedback.rateDriver.isEnable)
        assertEquals("https://example.org/lignes", ParametersManager.currentTerritoryParams.zoneInfos.linesInfoURL)
    }

    @Test fun updateProfileNamesAndOptIn() {
        signUp()
        val email = newEmail()
        val customer = ok<io.ralbetia.models.backend.PCustomer> { s, f -> api.updateCustomerProfile(email, "Bob", "Martin", s) { m, c, _ -> f(m, c) } }
        assertEquals(listOf(email, "Bob", "Martin"), listOf(customer.email, customer.firstName, customer.lastName))
        ok<Unit> { s, f -> Ralbetia.loginService.updateUser(null, null, null, true, { s(Unit) }) { m, c, _ -> f(m, c) } }
        assertTrue((Ralbetia.user as io.ralbetia.models.backend.PCustomer).optInMarket)
        var errors: JSONObject? = null
        ko { s, f -> api.updateCustomerProfile("pas-une-adresse", "Bob", "Martin", s) { m, c, e -> errors = e; f(m, c) } }
        assertEquals("Adresse e-mail invalide", errors!!.firstError("email"))
    }

    @Test fun updatePassword() {
        val email = newEmail()
        signUp(email)
        var errors: JSONObject? = null
        ko { s, f -> api.updatePassword("faux", "nouveaumdp", "autre", s) { m, c, e -> errors = e; f(m, c) } }
        assertEquals(setOf("password", "confirmation_password"), errors!!.keys().asSequence().toSet())
        ok<String> { s, f -> api.updatePassword("motdepasse1", "nouveaumdp", "nouveaumdp", s) { m, c, _ -> f(m, c) } }
        signIn(email, "nouveaumdp")
    }

    @Test fun phoneValidatedWithTheSmsCode() {
        signUp()
        ok<String> { s, f -> api.getPhoneNumberValidationCode("+33611223344", s, f) }
        val code = server.smsCodes.getValue("+33611223344")
        assertEquals(422, ko { s, f -> api.validatePhoneNumber("+33611223344", if (code == "0000") "1111" else "0000", { _, m -> s(m) }, f) }.code)
        val customer = ok<io.ralbetia.models.backend.PCustomer> { s, f -> api.validatePhoneNumber("+33611223344", code, { c, _ -> s(c) }, f) }
        assertEquals("+33611223344", customer.phoneNumber)
    }

    @Test fun resetPasswordMailIsSent() {
        val email = newEmail()
        signUp(email)
        Ralbetia.loginService.logOut(false)
        ok<String> { s, f -> api.sendRequestResetPassword(email, s, f) }
        assertTrue(server.mails.last().startsWith("To: $email"))
        assertEquals(404, ko { s, f -> api.sendRequestResetPassword(newEmail(), s, f) }.code)
    }

    @Test fun favoritesAreKept() {
        signUp()
        ok<Any?> { s, f -> api.setFavorite(library, null, { h, _ -> s(h) }, f) }
        ok<PPopup?> { s, f -> Ralbetia.loginService.getUserInfos(s, f) }
        val home = Ralbetia.userFavorites.home
        assertEquals("Médiathèque", home!!.name)
        assertEquals(PositionType.FAVORITE, home.type)
        assertNull(Ralbetia.userFavorites.office)
    }

    @Test fun deletedAccountCanNoLongerSignIn() {
        val email = newEmail()
        signUp(email)
        assertNotNull(ok<String> { s, f -> api.deleteCustomerAccount(s, f) })
        assertEquals(401, ko { s, f -> Ralbetia.loginService.signIn(email, "motdepasse1", s) { m, c, _ -> f(m, c) } }.code)
    }
}
