/*
 * Displays one ride proposition as a card with its pickup and dropoff times, shrunk to fit when
 * long, plus departure and arrival dot icons. bindView stores the proposition, fills the card,
 * then wires taps to the delegate, which receives this holder itself. Selection is only a flag on
 * the card view, set or cleared by the owning slider.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.fadeRemove
import io.ralbetia.utils.fadeShow
import java.text.DateFormat
import kotlinx.android.synthetic.main.item_proposition.view.*

class RidePropositionVH(
        private val container: View,
        private val listener: PropositionItemDelegate) : RecyclerView.ViewHolder(container) {

    // Blank placeholder until bindView runs, so proposition is never null but holds no real data
    // before binding.
    private var mProposition: PProposition = PProposition()

    val proposition: PProposition
        get() = mProposition

    val view: View
        get() = container

    fun bindView(proposition: PProposition) {
        // Stored first so the click listener and the adapter's lookups by id see the current
        // proposition.
        mProposition = proposition
        initDepartureText(proposition)
        initDestinationText(proposition)
        showIcons()
        manageOnClickItem()
    }

    private fun initDepartureText(proposition: PProposition) {
        val departureTime = DateFormatter.formatTime(proposition.pickupTime, DateFormat.SHORT)
        container.tv_departure_time.textSize = adaptTextSize(departureTime)
        container.tv_departure_time.text = departureTime
    }

    private fun initDestinationText(proposition: PProposition) {
        val destinationTime = DateFormatter.formatTime(proposition.dropoffTime, DateFormat.SHORT)
        container.tv_destination_time.textSize = adaptTextSize(destinationTime)
        container.tv_destination_time.text = destinationTime
    }

    private fun initDepartureIcon() {
        container.imageView_departure_time.fadeShow()
        container.imageView_departure_time.setImageDrawable(ContextCompat.getDrawable(container.context, R.drawable.ic_dot_departure))
    }

    private fun initDestinationIcon() {
        container.imageView_destination_time.fadeShow()
        container.imageView_destination_time.setImageDrawable(ContextCompat.getDrawable(container.context, R.drawable.ic_dot_arrival))
    }

    private fun manageOnClickItem() {
        // Passes the holder rather than the proposition so the receiver can read its adapter
        // position.
        container.setOnClickListener { listener.propositionItemSelected(this) }
    }

    private fun hideIcons() {
        container.imageView_departure_time.fadeRemove()
        container.imageView_destination_time.fadeRemove()
    }

    private fun showIcons() {
        initDepartureIcon()
        initDestinationIcon()
    }

    // Shrinks the text by 2 units per character beyond 7
    private fun adaptTextSize(time: String): Float {
        val length = time.length
        // Example: "10:30 AM" has 8 characters and gives 14f, while a 7-character time keeps 16f.
        // Sizes are in sp, the unit TextView.setTextSize(float) uses.
        return if (length > 7) 16f - (length - 7) * 2 else 16f
    }

    fun setUnselected() {
        // Only clears the flag; icons shown by setSelected stay visible.
        container.isSelected = false
    }

    fun setSelected() {
        container.run {
            isSelected = true
            // Re-runs the icon fade-in each time the card is selected.
            showIcons()
        }
    }
}
