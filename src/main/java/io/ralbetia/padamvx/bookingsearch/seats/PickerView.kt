/*
 * Builds one seat-count row by inflating item_seat, appending it to the given parent, styling its
 * title and creating a PlusOrMinusView with minValue, maxValue and currentValue. The viewTag and
 * listener are handed to that PlusOrMinusView, so one delegate can serve several rows and tell
 * them apart by tag.
 */
package io.ralbetia.padamvx.bookingsearch.seats

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusDelegate
import io.ralbetia.padamvx.utils.views.plusorminusview.PlusOrMinusView
import kotlinx.android.synthetic.main.item_seat.view.*

class PickerView(
    private val context: Context,
    private val listener: PlusOrMinusDelegate,
    parent: ViewGroup,
    private val viewTag: String,
    private val seatTitle: String,
    private val minValue: Int,
    private val maxValue: Int,
    private val currentValue: Int = 0
) {
    // The view is inflated with attachToRoot false and then added explicitly in init. This
    // property must stay declared above the init block, because Kotlin runs initializers in
    // declaration order.
    private val view: View = LayoutInflater.from(context).inflate(R.layout.item_seat, parent, false)

    init {
        parent.addView(view)
        initSeatTitle()
        initPlusOrMinusView()
    }

    private fun initSeatTitle() {
        view.tv_seat_title.text = seatTitle
        view.tv_seat_title.typeface = Typeface.DEFAULT
        view.tv_seat_title.textSize = 18f
        view.tv_seat_title.setTextColor(ContextCompat.getColor(view.context, R.color.colorSubtitle))
    }

    private fun initPlusOrMinusView() {
        PlusOrMinusView(
            context,
            view.view_plus_or_minus_passengers,
            minValue,
            maxValue,
            currentValue,
            viewTag,
            listener
        )
    }

}
