/*
 * Binds one rating row of a RecyclerView: bindView stores the field's id and title, shows the
 * title and resets the rating bar to zero, then every rating change is passed to the
 * RateFieldDelegate along with that field's id.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratefieldlist

import android.view.View
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateFieldVH(
    private val container: View,
    private val listener: RateFieldDelegate
) :
    RecyclerView.ViewHolder(container),
    RatingBar.OnRatingBarChangeListener {

    private lateinit var mFieldId: String
    private lateinit var mFieldTitle: String

    fun bindView(id: String, title: String) {
        mFieldId = id
        mFieldTitle = title
        initRateTitle(title)
        initRateBar()
    }

    private fun initRateTitle(title: String) {
        container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rate_title)
            .setText(title)
    }

    private fun initRateBar() {
        // The reset comes before this holder is set as listener; on a rebound holder the listener
        // is already this object and mFieldId is already the new id.
        container.findViewById<AppCompatRatingBar>(R.id.rating_bar).rating = 0f
        container.findViewById<AppCompatRatingBar>(R.id.rating_bar)
            .onRatingBarChangeListener = this
    }

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        listener.onRatingBarChange(rating, mFieldId)
    }
}
