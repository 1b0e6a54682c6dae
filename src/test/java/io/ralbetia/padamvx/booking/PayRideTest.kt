package io.ralbetia.padamvx.booking

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import io.ralbetia.Ralbetia
import io.ralbetia.models.frontend.payment.PaylinePaymentParams
import io.ralbetia.models.frontend.payment.PaymentCard
import io.ralbetia.models.frontend.server.PServer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.booking.BookingSteps.bookedRide
import io.ralbetia.padamvx.booking.BookingSteps.credits
import io.ralbetia.padamvx.booking.BookingSteps.dialog
import io.ralbetia.padamvx.booking.BookingSteps.dialogText
import io.ralbetia.padamvx.booking.BookingSteps.home
import io.ralbetia.padamvx.booking.BookingSteps.launch
import io.ralbetia.padamvx.booking.BookingSteps.newAccount
import io.ralbetia.padamvx.booking.BookingSteps.payRide
import io.ralbetia.padamvx.booking.BookingSteps.searchFromHome
import io.ralbetia.padamvx.booking.BookingSteps.tap
import io.ralbetia.padamvx.booking.BookingSteps.tapRow
import io.ralbetia.padamvx.booking.BookingSteps.waitFor
import io.ralbetia.padamvx.bookingvalidation.FreeRideActivity
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.stubs.server.StandInServer
import io.ralbetia.testsupport.AppDriver
import io.ralbetia.testsupport.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** Booking the chosen proposition: each way to pay, and a card that is declined. */
@RunWith(RobolectricTestRunner::class)
class PayRideTest {
    private fun choose(page: PayRideActivity, mode: Int) {
        tapRow(page.window.decorView, page.getString(mode))
        waitFor { page.findViewById<View>(R.id.btn_pay).isShown }
    }

    private fun nextBookings() = StandIn.ok<List<*>> { ok, ko -> Ralbetia.api.getNextBookings(1, { ok(it) }, ko) }

    @Test fun bookingPaidOnBoard() {
        newAccount()
        val page = payRide()
        choose(page, R.string.LABEL_PAY_ON_BOARD)
        assertEquals(page.getString(R.string.ACTION_CONFIRM), page.findViewById<TextView>(R.id.btn_pay).text)
        tap(page, R.id.btn_pay)
        val ride = bookedRide()
        assertEquals("onboard", ride.getString("payment_method"))
        assertEquals(page.propositions.first().price, ride.getDouble("price"), 1e-6)
        assertEquals(1, nextBookings().size)
    }

    @Test fun bookingPaidWithCredits() {
        newAccount()
        val charge = StandIn.server.charge
        StandIn.server.charge = { true }
        try {
            StandIn.ok<Any?> { ok, ko -> Ralbetia.api.purchaseCredits(10, 10, PaylinePaymentParams(PaymentCard("4242424242424242", "1229", "123")), { w, _ -> ok(w) }, ko) }
        } finally { StandIn.server.charge = charge }
        val page = payRide()
        val price = page.propositions.first().price
        choose(page, R.string.LABEL_CREDITS)
        tap(page, R.id.btn_pay)
        assertEquals("credit", bookedRide().getString("payment_method"))
        assertEquals(10 - price, credits(), 1e-6)
    }

    @Test fun promoCodeDownToFree() {
        newAccount()
        val page = payRide()
        val code = page.findViewById<EditText>(R.id.edt_promo_code)
        code.setText("gratuit")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { !page.findViewById<View>(R.id.block_promo_code).isShown && dialog() == null }
        // The account holds no credit: only the free booking the code gives can go through.
        choose(page, R.string.LABEL_CREDITS)
        tap(page, R.id.btn_pay)
        val ride = bookedRide()
        assertEquals(0.0, ride.getDouble("price"), 0.0)
        assertEquals("free", ride.getString("payment_method"))
        assertEquals(0.0, credits(), 0.0)
    }

    @Test fun cardDeclined() {
        newAccount()
        StandIn.ok<Any?> { ok, ko -> Ralbetia.getPaylineAPI().addCreditCard("4242424242424242", "12/29", "123", "Léa Test", { ok(it) }, ko) }
        val page = payRide()
        choose(page, R.string.LABEL_BANK_CARD)
        tap(page, R.id.btn_pay)
        waitFor { dialog()?.let { dialogText(it) } == "Le paiement par carte a été refusé" }
        assertFalse(page.isFinishing)
        assertEquals(null, BookingSteps.started())
        assertTrue(nextBookings().isEmpty())
    }

    @Test fun freeRideWherePaymentIsOff() {
        val data = Files.createTempDirectory("sans-paiement").toFile()
        File("stubs/server/data").listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
        val params = JSONObject(File(data, "parameters.json").readText())
        params.getJSONArray("territories").getJSONObject(0).getJSONObject("payment_features").put("is_enable", false)
        File(data, "parameters.json").writeText(params.toString())
        val server = StandInServer(0, data).start()
        try {
            Ralbetia.server = PServer("sans paiement", server.url)
            newAccount()
            val (main, home) = home()
            searchFromHome(home)
            tap(main.get(), R.id.btn_book)
            val page = launch(FreeRideActivity::class.java, AppDriver.nextStarted()!!).get()
            assertEquals(page.getString(R.string.ACTION_BOOK), page.findViewById<TextView>(R.id.btn_validate).text)
            tap(page, R.id.btn_validate)
            val ride = bookedRide()
            assertEquals("free", ride.getString("payment_method"))
        } finally {
            server.stop()
            data.deleteRecursively()
        }
    }
}
