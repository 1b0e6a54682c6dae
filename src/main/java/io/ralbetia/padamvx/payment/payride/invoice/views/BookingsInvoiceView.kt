/*
 * Builds the payment recap panel inside a parent container. On construction it replaces the
 * parent's children with view_bookings_invoice and lists the propositions through
 * BookingInvoiceAdapter. It then shows the total from PayRideActivity.getTotalBookingPrice and
 * hides the promo code block. Afterwards callers switch the panel with showPromoCodeApplied,
 * hidePromoCode and showValidateInvoice, which only retext and toggle views inside the single
 * inflated view. Tapping the delete icon of an applied promo code passes the original total to the
 * PromoCodeViewDelegate.
 */
package io.ralbetia.padamvx.payment.payride.invoice.views

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.payment.payride.PayRideActivity
import io.ralbetia.padamvx.payment.payride.promocode.PromoCodeViewDelegate
import io.ralbetia.utils.Toolbox

class BookingsInvoiceView(private val context: Context,
                          private val promoCodeListener: PromoCodeViewDelegate,
                          parent: ViewGroup,
                          propositions: List<PProposition>) {

    /**
     * Inflated without attaching, so init can clear the parent first and then add this view as its
     * only child.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_bookings_invoice, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)

        initView(propositions)
    }

    private fun initView(propositions: List<PProposition>) {
        initInvoiceTitleText()
        initBookingsInvoice(propositions)
        initTotalPriceToPay(propositions, false)
        // The panel starts with no promo code applied, so the total shown is the full booking
        // price.
        hidePromoCode(PayRideActivity.getTotalBookingPrice(propositions))
    }

    private fun initInvoiceTitleText() {
        initResumeTitleText()
        view.findViewById<TextView>(R.id.tv_resume_title).text = context.getString(R.string.LABEL_RECAP)
        view.findViewById<TextView>(R.id.tv_resume_title).isAllCaps = true
        view.findViewById<TextView>(R.id.tv_resume_title).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<TextView>(R.id.tv_resume_title).setTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
    }

    private fun initValidateTitleText() {
        view.findViewById<TextView>(R.id.tv_resume_title).text = context.getString(R.string.LABEL_SUCCESSFUL_PAY)
    }

    private fun initResumeTitleText() {
        view.findViewById<TextView>(R.id.tv_resume_title).text = context.getString(R.string.LABEL_RECAP)
    }

    private fun initBookingsInvoice(propositions: List<PProposition>) {
        view.findViewById<RecyclerView>(R.id.recycler_bookings).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_bookings).adapter = BookingInvoiceAdapter(context, propositions)
    }

    private fun initPromoCodeView(totalPrice: Float, reducedPrice: Float, promoCode: String) {
        // The reduction is the difference between the two prices. For example, a total of 12.0 and
        // a reduced price of 9.5 display "-" followed by formatPrice("2.5", "€").
        val priceDiff = totalPrice - reducedPrice
        val priceString = Toolbox.formatPrice(priceDiff.toString(), "€")
        view.findViewById<TextView>(R.id.tv_price_reduction).text = "-$priceString"
        view.findViewById<TextView>(R.id.tv_promo_code_applied).text = promoCode
        initDeletePromoCodeIcon(totalPrice)
        // This writes the discount into the total text, which showPromoCodeApplied then overwrites
        // with reducedPrice, so the order of these two calls decides what the total shows.
        updateTotalPrice(priceDiff)
    }

    private fun initDeletePromoCodeIcon(totalPrice: Float) {
        view.findViewById<ImageView>(R.id.imageView_delete_promo_code).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_filled_cross))
        manageOnClickDeletePromoCode(totalPrice)
    }

    private fun manageOnClickDeletePromoCode(totalPrice: Float) {
        // Each call replaces the listener, which captures the totalPrice from the latest
        // showPromoCodeApplied.
        view.findViewById<ImageView>(R.id.imageView_delete_promo_code).setOnClickListener {
            promoCodeListener.deletePromoCode(totalPrice)
        }
    }

    private fun initTotalPriceToPay(propositions: List<PProposition>, validatePayment: Boolean) {
        initTotalPriceToPayText(validatePayment)
        // updateTotalPrice formats Float.toString(), so a total of 15.0f reaches formatPrice as
        // "15.0".
        updateTotalPrice(PayRideActivity.getTotalBookingPrice(propositions))
    }

    private fun initTotalPriceToPayText(validatePayment: Boolean) {
        view.findViewById<TextView>(R.id.tv_total_to_pay_title).text =
                if (validatePayment) context.getString(R.string.LABEL_TOTAL_PAID)
                else context.getString(R.string.LABEL_TOTAL_TO_PAY)

        view.findViewById<TextView>(R.id.tv_total_to_pay_title).setTextColor(view.context.resources.getColor(R.color.colorPrimary))
    }

    private fun updateTotalPrice(totalPrice: Float) {
        view.findViewById<TextView>(R.id.tv_total_price).text = Toolbox.formatPrice(totalPrice.toString(), "€")
    }

    // PUBLIC FUNCTIONS
    fun showPromoCodeApplied(totalPrice: Float, reducedPrice: Float, promoCode: String) {
        // The promo block and its separator line are always shown or hidden together.
        view.findViewById<ConstraintLayout>(R.id.block_invoice_promo_code).visibility = View.VISIBLE
        view.findViewById<View>(R.id.sepline_promo_code).visibility = View.VISIBLE
        initPromoCodeView(totalPrice, reducedPrice, promoCode)
        updateTotalPrice(reducedPrice)
    }

    fun hidePromoCode(totalPrice: Float) {
        view.findViewById<ConstraintLayout>(R.id.block_invoice_promo_code).visibility = View.GONE
        view.findViewById<View>(R.id.sepline_promo_code).visibility = View.GONE
        // The total text shows exactly the amount passed in and is not recomputed from the
        // propositions.
        updateTotalPrice(totalPrice)
    }

    /**
     * Only retitles the panel and the total label for a completed payment; the amounts and the
     * booking list stay as they were.
     */
    fun showValidateInvoice() {
        initValidateTitleText()
        initTotalPriceToPayText(true)
    }
}
