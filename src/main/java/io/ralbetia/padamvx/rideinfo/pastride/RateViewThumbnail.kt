/*
 * Replaces everything inside the parent with a compact list of rating rows built from rates. Rows
 * follow the map's insertion order, and the list uses a non-scrolling layout manager.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratethumbnaillist.RateThumbnailAdapter
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import kotlinx.android.synthetic.main.view_rate_thumbnail.view.*

class RateViewThumbnail(private val context: Context,
                        parent: ViewGroup,
                        private val rates: LinkedHashMap<String, Int>) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_rate_thumbnail, parent, false)

    // Clearing the parent before adding this view leaves the thumbnail as its only child.
    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initRateInfo()
    }

    fun initRateInfo() {
        initRateBlock()
    }

    fun initRateBlock() {
        view.recycler_rate.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rate.adapter = RateThumbnailAdapter(context, rates)
    }

}
