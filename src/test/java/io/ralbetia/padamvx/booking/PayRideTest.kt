package io.ralbetia.padamvx.booking

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import io.ralbetia.Ralbetia
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.booking.BookingSteps.bookedRide
import io.ralbetia.padamvx.booking.BookingSteps.home
import io.ralbetia.padamvx.booking.BookingSteps.launch
import io.ralbetia.padamvx.booking.BookingSteps.payRide
import io.ralbetia.padamvx.booking.BookingSteps.searchFromHome
import io.ralbetia.padamvx.booking.BookingSteps.tap
import io.ralbetia.padamvx.booking.BookingSteps.waitFor
import io.ralbetia.padamvx.bookingvalidation.FreeRideActivity
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.rides.RidesSteps
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.AppDriver.addCard
import io.ralbetia.testsupport.AppDriver.dialog
import io.ralbetia.testsupport.AppDriver.dialogTexts
import io.ralbetia.testsupport.AppDriver.newUser
import io.ralbetia.testsupport.AppDriver.tap
import io.ralbetia.testsupport.AppDriver.wallet
import io.ralbetia.testsupport.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Booking the chosen proposition: each way to pay, and a card that is declined. */
@RunWith(RobolectricTestRunner::class)
class PayRideTest {
    /**
     * Finds the mode's label text anywhere under the window and taps it. It then waits until the
     * pay button is shown, so a tap on that button comes after the mode has been applied.
     */
    private fun choose(page: PayRideActivity, mode: Int) {
        tap(page.window.decorView, page.getString(mode))
        waitFor { page.findViewById<View>(R.id.btn_pay).isShown }
    }

    @Test fun bookingPaidOnBoard() {
        newUser()
        val page = payRide()
        choose(page, R.string.LABEL_PAY_ON_BOARD)
        // With on-board payment, the pay button carries the confirm label instead of a pay label.
        assertEquals(page.getString(R.string.ACTION_CONFIRM), page.findViewById<TextView>(R.id.btn_pay).text)
        tap(page, R.id.btn_pay)
        val ride = bookedRide()
        assertEquals("onboard", ride.getString("payment_method"))
        // The price is a Double, so it is compared within 1e-6 against the first proposition the
        // page was given.
        assertEquals(page.propositions.first().price, ride.getDouble("price"), 1e-6)
        // Exactly one upcoming booking must exist after paying, so the tap booked one ride and no
        // more.
        assertEquals(1, RidesSteps.next().size)
    }

    @Test fun bookingPaidWithCredits() {
        newUser()
        val charge = StandIn.server.charge
        // Forces every charge to succeed while credits are bought, so the purchase cannot be
        // declined.
        StandIn.server.charge = { true }
        try {
            StandIn.ok<Any?> { ok, ko -> Ralbetia.api.purchaseCredits(10, 10, PaylinePaymentParams(PaymentCard("4242424242424242", "1229", "123")), { w, _ -> ok(w) }, ko) }
        } finally { StandIn.server.charge = charge }
        val page = payRide()
        val price = page.propositions.first().price
        choose(page, R.string.LABEL_CREDITS)
        tap(page, R.id.btn_pay)
        assertEquals("credit", bookedRide().getString("payment_method"))
        // The ride is paid from the credits bought above. For example, a first proposition priced
        // 2.5 must leave a balance of 7.5.
        assertEquals(10 - price, wallet().creditBalance, 1e-6)
    }

    @Test fun promoCodeDownToFree() {
        newUser()
        val page = payRide()
        val code = page.findViewById<EditText>(R.id.edt_promo_code)
        code.setText("gratuit")
        // Sending the IME done action submits the code as the keyboard's confirm key would.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Waits until the promo block is hidden and no dialog is left, which is taken to mean the
        // code was accepted.
        waitFor { !page.findViewById<View>(R.id.block_promo_code).isShown && dialog() == null }
        // The account holds no credit: only the free booking the code gives can go through.
        choose(page, R.string.LABEL_CREDITS)
        tap(page, R.id.btn_pay)
        val ride = bookedRide()
        // Zero is compared exactly, with a tolerance of 0.0, because a free booking must cost
        // nothing at all.
        assertEquals(0.0, ride.getDouble("price"), 0.0)
        assertEquals("free", ride.getString("payment_method"))
        // The balance stays at zero, so choosing credits spent nothing.
        assertEquals(0.0, wallet().creditBalance, 0.0)
    }

    @Test fun cardDeclined() {
        newUser()
        addCard("4242424242424242", "Léa Test")
        val page = payRide()
        choose(page, R.string.LABEL_BANK_CARD)
        tap(page, R.id.btn_pay)
        waitFor { dialogTexts().contains("Le paiement par carte a été refusé") }
        // After a decline, the page stays open, no other page is started and no ride is booked.
        assertFalse(page.isFinishing)
        assertEquals(null, BookingSteps.started())
        assertTrue(RidesSteps.next().isEmpty())
    }

    @Test fun freeRideWherePaymentIsOff() {
        StandIn.useServer(payment = false)
        newUser()
        val (main, home) = home()
        searchFromHome(home)
        tap(main.get(), R.id.btn_book)
        // Launches the free-ride page from the intent the book tap started; the !! fails the test
        // if no page was started.
        val page = launch(FreeRideActivity::class.java, AppDriver.nextStarted()!!).get()
        tap(page, R.id.btn_validate)
        val ride = bookedRide()
        assertEquals("free", ride.getString("payment_method"))
    }
}
