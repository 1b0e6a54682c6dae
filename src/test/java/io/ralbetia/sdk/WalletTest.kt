package io.ralbetia.sdk

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.payment.SimplePaymentParams
import io.ralbetia.models.backend.PWallet
import io.ralbetia.padamvx.utils.paymentprovider.PaylinePaymentProvider
import io.ralbetia.testsupport.StandIn.ko
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WalletTest : SdkTest() {
    private val visa = PaymentCard("4111 1111 1111 1111", "12/30", "123", "Alice Durand")

    private fun wallet() = ok<PWallet> { s, f -> Ralbetia.walletTool.getCustomerWallet(PaylinePaymentProvider(), s, f) }
    private fun cards() = ok<List<PCreditCard>> { s, f -> Ralbetia.getPaylineAPI().getPaymentMethods(s, f) }

    @Test fun creditsBoughtByCardAreDeclined() {
        signUp()
        val packs = ok<List<IntArray>> { s, f -> api.getCreditPurchaseConditions({ p, _ -> s(p) }, f) }
        assertEquals(listOf(10, 10), packs.first().toList())
        val pack = CreditsPack(packs.last())
        val declined = ko { s, f -> api.purchaseCredits(pack.value, pack.price, PaylinePaymentParams(card = visa, isToSave = true), { w, _ -> s(w) }, f) }
        assertEquals(402, declined.code)
        assertEquals(0.0, wallet().creditBalance, 0.0)
        assertTrue(cards().isEmpty())
    }

    @Test fun rideByCardIsDeclinedByCreditsIsPaidAndRefunded() {
        signIn("demo@ralbetia.test", "demo1234")
        val before = wallet()
        assertEquals(before.creditBalance, Ralbetia.walletTool.creditBalance, 0.0)
        val proposition = search().first()
        val request = Ralbetia.bookingSearchService.search.bookingInfo!!
        val byCard = PaylinePaymentParams(cardId = before.creditcards.single().id)
        assertEquals(402, ko { s, f -> api.validateBooking(request.id, proposition.id, byCard, null, { b, _ -> s(b) }, f) }.code)
        val booking = ok<PBooking> { s, f -> api.validateBooking(request.id, proposition.id, SimplePaymentParams.credit, null, { b, _ -> s(b) }, f) }
        assertEquals(before.creditBalance - proposition.price, wallet().creditBalance, 0.001)
        ok<String> { s, f -> api.cancelBooking(booking.id, { _, m -> s(m) }, f) }
        assertEquals(before.creditBalance, wallet().creditBalance, 0.001)
    }

    @Test fun savedCardsAddedMadeDefaultAndDeleted() {
        signUp()
        ok<String> { s, f -> Ralbetia.getPaylineAPI().addCreditCard("4111111111111111", "12/30", "123", "Perso", s, f) }
        ok<String> { s, f -> Ralbetia.getPaylineAPI().addCreditCard("5555555555554444", "01/31", "456", null, s, f) }
        assertEquals(422, ko { s, f -> Ralbetia.getPaylineAPI().addCreditCard("4111111111111112", "12/30", "123", null, s, f) }.code)
        val (visaCard, master) = cards()
        assertEquals(listOf("1111", "4444"), listOf(visaCard.lastFour, master.lastFour))
        assertTrue(visaCard.isDefault)
        ok<String> { s, f -> Ralbetia.getPaylineAPI().setDefaultMethod(master.id, s, f) }
        assertEquals(listOf(false, true), cards().map { it.isDefault })
        ok<String> { s, f -> Ralbetia.getPaylineAPI().deletePaymentMethod(master.id, s, f) }
        assertEquals(listOf(visaCard.id to true), cards().map { it.id to it.isDefault })
    }
}
