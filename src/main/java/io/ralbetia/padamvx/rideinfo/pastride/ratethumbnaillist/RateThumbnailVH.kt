/*
 * Fills one thumbnail row by putting a title into its text view and an integer rating into its
 * rating bar. Each bind looks both views up again and keeps the values in the two fields.
 */
package io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist

import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimplePrimary
import io.ralbetia.padamvx.R

class RateThumbnailVH(private val container: View) : RecyclerView.ViewHolder(container) {
    private var mTitle: String? = null
    private var mValue: Int = 0

    fun bindView(title: String, value: Int) {
        mTitle = title
        mValue = value
        initRateTitle(title)
        initRateBar(value)
    }

    private fun initRateTitle(title: String) {
        val tvRateTitle = container.findViewById<PUITextviewSimplePrimary>(R.id.tv_rate_title)
        tvRateTitle.text = title
    }

    private fun initRateBar(value: Int) {
        val rateBar = container.findViewById<AppCompatRatingBar>(R.id.rate_bar)
        // The integer becomes a float, so 3 becomes 3.0f and only whole stars are set here.
        rateBar.rating = value.toFloat()
    }
}
