/*
 * Covers the wallet page, the credits shop, the saved cards and the credit slider. The StandIn
 * server's charge lambda decides whether a card payment passes. Tests create a user with newUser
 * and add cards through addCard or the card form. They then open a screen with open, read its
 * texts, and compare them with the cards and balance read through wallet(). Each test that lets
 * charges pass sets charge back to declining in a finally block, so a failing step cannot leave
 * later steps paying.
 */
package io.ralbetia.padamvx.wallet

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.wallet.creditcard.add.CreditCardAddWalletActivity
import io.ralbetia.padamvx.wallet.creditcard.manage.CreditCardManageWalletActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopActivity
import io.ralbetia.padamvx.wallet.credits.buy.CreditsShopPayActivity
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.addCard
import io.ralbetia.testsupport.AppDriver.awaitDialog
import io.ralbetia.testsupport.AppDriver.dialogTexts
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.open
import io.ralbetia.testsupport.AppDriver.settle
import io.ralbetia.testsupport.AppDriver.str
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.tapInDialog
import io.ralbetia.testsupport.AppDriver.wallet
import io.ralbetia.testsupport.StandIn
import io.ralbetia.testsupport.StandIn.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The wallet page, buying credits, the saved cards and the credit conditions. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /** The card as a row of the wallet shows it. */
    private fun row(list: View, name: String) = AppDriver.find(list) { it.parent is RecyclerView && name in AppDriver.texts(it) }!!

    /**
     * Fills the three card fields; the expiry is four digits, month then year.
     */
    private fun fillCard(a: CreditCardAddWalletActivity, number: String, expiry: String, cvv: String) {
        a.findViewById<EditText>(R.id.editText_credit_card_field).setText(number)
        a.findViewById<EditText>(R.id.editText_expiration_code_field).setText(expiry)
        a.findViewById<EditText>(R.id.editText_cvv_code_field).setText(cvv)
    }

    @Test fun walletMenuShowsTheBalanceAndTheSavedCards() {
        newUser()
        addCard("4242424242424242", "Perso")
        StandIn.server.charge = { true }
        try {
            // Buys 20 credits for 18 straight through the API with the first saved card, so the
            // wallet page has a balance of 20 to show.
            ok<Any?> { s, f -> Ralbetia.api.purchaseCredits(20, 18, PaylinePaymentParams(cardId = wallet().creditcards[0].id), { w, _ -> s(w) }, f) }
        } finally { StandIn.server.charge = { false } }

        val page = open(MainActivity::class.java)
        val main = page.get()
        // The drawer is opened without animation, then settled, so no slide has to be waited on.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        settle()
        tap(main, str(R.string.TITLE_WALLET))
        // The balance view may not exist until the wallet page is shown, hence the nullable
        // lookup.
        settle { main.findViewById<TextView?>(R.id.tv_credit_balance)?.isShown == true }
        assertEquals("20 €", main.findViewById<TextView>(R.id.tv_credit_balance).text.toString())
        val cards = AppDriver.texts(main.findViewById<View>(R.id.recycler_payment_cards))
        // A card row shows its name and the brand with the last four digits, here visa (4242).
        assertTrue(cards.toString(), cards.containsAll(listOf("Perso", "visa (4242)")))
        assertTrue(main.findViewById<View>(R.id.btn_add_cb).isShown)

        tap(main.findViewById<View>(R.id.btn_buy_credits))
        assertEquals(CreditsShopActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        tap(main.findViewById<View>(R.id.btn_manage_cb))
        assertEquals(CreditCardManageWalletActivity::class.java.name, AppDriver.nextStarted()?.component?.className)
        // Back on the page and left at once, before the wallet has answered.
        page.pause().resume().pause().stop().destroy()
        // Pending work runs after destroy, and the test passes only if a late wallet answer throws
        // nothing on the destroyed page.
        settle()
    }

    @Test fun buyingCreditsByCardIsDeclinedUnlessTheChargePasses() {
        newUser()
        addCard("4242424242424242", "Perso")
        val shop = open(CreditsShopActivity::class.java).get()
        val packs = shop.findViewById<View>(R.id.recycler_credits_pack)
        settle { AppDriver.texts(packs).isNotEmpty() }
        // The packs list reads as pairs of credits and price: 10 for 10 €, 20 for 18 €, 50 for 40
        // €.
        assertEquals(listOf("10 crédits", "10 €", "20 crédits", "18 €", "50 crédits", "40 €"), AppDriver.texts(packs))
        // Confirm stays hidden until a pack is chosen.
        assertFalse(shop.findViewById<View>(R.id.btn_confirm).isShown)
        tap(packs, "20 crédits")
        tap(shop.findViewById<View>(R.id.btn_confirm))
        val intent = AppDriver.nextStarted()!!
        // The pay screen is built from the intent the shop started, so it receives the chosen
        // pack.
        val pay = Robolectric.buildActivity(CreditsShopPayActivity::class.java, intent).setup().get()
        settle { AppDriver.texts(pay).any { it.startsWith(str(R.string.ACTION_PAY)) } }
        assertTrue(AppDriver.texts(pay).toString(), AppDriver.texts(pay).containsAll(listOf("20 crédits", "Perso")))

        tap(pay.findViewById<View>(R.id.btn_pay))
        // With charge declining the payment is refused, the server balance stays 0 and the pay
        // screen stays open.
        awaitDialog("Le paiement par carte a été refusé")
        tapInDialog(str(R.string.ACTION_OK))
        assertEquals(0.0, wallet().creditBalance, 0.0)
        assertFalse(pay.isFinishing)

        StandIn.server.charge = { true }
        try {
            tap(pay.findViewById<View>(R.id.btn_pay))
            // Once charge passes, paying finishes the screen and the balance is 20 both in
            // walletTool and in wallet().
            assertTrue(settle { pay.isFinishing })
        } finally { StandIn.server.charge = { false } }
        assertEquals(20.0, Ralbetia.walletTool.creditBalance, 0.0)
        assertEquals(20.0, wallet().creditBalance, 0.0)
    }

    @Test fun cardsAreAddedMadeDefaultAndDeleted() {
        newUser()
        val add = open(CreditCardAddWalletActivity::class.java).get()
        // Expiry 1230 reads as month 12, and the first card is saved without ticking favorite.
        fillCard(add, "4242424242424242", "1230", "123")
        add.findViewById<EditText>(R.id.edit_card_name).setText("Perso")
        tap(add.findViewById<View>(R.id.btn_save))
        assertTrue(settle { add.isFinishing })

        val second = open(CreditCardAddWalletActivity::class.java).get()
        fillCard(second, "5555555555554444", "1131", "456")
        second.findViewById<EditText>(R.id.edit_card_name).setText("Pro")
        tap(second.findViewById<View>(R.id.check_favorite))
        tap(second.findViewById<View>(R.id.btn_save))
        assertTrue(settle { second.isFinishing })
        // Ticking favorite on the second card made it the default instead of the first.
        assertEquals(listOf("Perso" to false, "Pro" to true), wallet().creditcards.map { it.name to it.isDefault })

        val manage = open(CreditCardManageWalletActivity::class.java).get()
        val list = manage.findViewById<View>(R.id.recycler_payment_cards)
        settle { AppDriver.texts(list).contains("Pro") }
        // The default card's favorite box is disabled; tapping Perso's box moves the default to
        // Perso.
        assertFalse(row(list, "Pro").findViewById<View>(R.id.check_favorite).isEnabled)
        tap(row(list, "Perso").findViewById<View>(R.id.check_favorite))
        assertTrue(settle { wallet().creditcards.first { it.name == "Perso" }.isDefault })

        // After the move, Pro's box becomes enabled again.
        assertTrue(settle { row(list, "Pro").findViewById<View>(R.id.check_favorite).isEnabled })
        // Deleting first asks with TEXT_DELETE_CARD, and confirming removes the row and leaves
        // only Perso stored.
        tap(row(list, "Pro").findViewById<View>(R.id.imageView_delete_card))
        assertTrue(dialogTexts().contains(str(R.string.TEXT_DELETE_CARD)))
        tapInDialog(str(R.string.ACTION_DELETE))
        assertTrue(settle { !AppDriver.texts(list).contains("Pro") })
        assertEquals(listOf("Perso"), wallet().creditcards.map { it.name })
    }

    /** The card form refuses a bad number, a past expiry and a short code before asking the vault. */
    @Test fun cardFormChecksItsFieldsBeforeSaving() {
        newUser()
        val add = open(CreditCardAddWalletActivity::class.java).get()
        // Each case is filled into the same form in turn. The first number differs from the
        // accepted one only in its last digit, 0120 is a past month, 1330 has month 13, and the
        // code 12 has two digits.
        listOf(Triple("4242424242424241", "1230", "123") to R.string.ERROR_CARD_NUMBER,
            Triple("4242424242424242", "0120", "123") to R.string.ERROR_CARD_EXPIRATION,
            Triple("4242424242424242", "1330", "123") to R.string.ERROR_CARD_EXPIRATION,
            Triple("4242424242424242", "1230", "12") to R.string.ERROR_CARD_CVV).forEach { (card, error) ->
            fillCard(add, card.first, card.second, card.third)
            tap(add.findViewById<View>(R.id.btn_save))
            awaitDialog(str(error))
            tapInDialog(str(R.string.ACTION_OK))
        }
        // After all four errors the form is still open and no card was stored.
        assertFalse(add.isFinishing)
        assertTrue(wallet().creditcards.isEmpty())
    }

    @Test fun creditConditionsSnapTheSliderToTheServersPacks() {
        newUser()
        val a = open(PurchaseCreditActivity::class.java).get()
        fun shown(id: Int) = a.findViewById<TextView>(id).text.toString()
        settle { shown(R.id.tv_purchase_credit_max).isNotEmpty() }
        // In order: min 10 €, max 50 €, and the slider starting on the 10 pack, earning 10 € for a
        // price of 10 €.
        assertEquals(listOf("10 €", "50 €", "10 €", "10 €"), listOf(shown(R.id.tv_purchase_credit_min), shown(R.id.tv_purchase_credit_max),
            shown(R.id.tv_credit_amount_to_earn), shown(R.id.tv_add_credit_price)))
        val bar = a.findViewById<SeekBar>(R.id.seekbar_purchase_credit)
        // Setting 30 lands on 20, the nearer pack of 20 and 50, so it earns 20 € for 18 €.
        bar.progress = 30
        assertEquals(20, bar.progress)
        assertEquals(listOf("20 €", "18 €"), listOf(shown(R.id.tv_credit_amount_to_earn), shown(R.id.tv_add_credit_price)))
    }
}
