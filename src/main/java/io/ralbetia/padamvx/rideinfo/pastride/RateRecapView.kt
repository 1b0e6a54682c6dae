/*
 * Replaces everything inside the parent with a read-only summary of a submitted rating. The
 * summary lists one row per entry of rates, in map order, and shows the comment or a placeholder
 * when the comment is null.
 */
package io.ralbetia.padamvx.rideinfo.pastride

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.rideinfo.pastride.ratelist.RateAdapter
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollLinearLayoutManager
import kotlinx.android.synthetic.main.view_rate_recap.view.*

class RateRecapView(private val context: Context,
                    parent: ViewGroup,
                    private val rates: LinkedHashMap<String, Int>,
                    private val comment: String?) {

    // Inflation is not attached, so the init block can clear parent first and leave this summary
    // as its only child.
    private val view = LayoutInflater.from(context).inflate(R.layout.view_rate_recap, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initRateInfo()
    }

    private fun initRateInfo() {
        initRateBlock()
        initCommentBlock()
    }

    private fun initRateBlock() {
        view.recycler_rate.layoutManager = NoScrollLinearLayoutManager(context)
        view.recycler_rate.adapter = RateAdapter(context, rates)
    }

    private fun initCommentBlock() {
        view.tv_ride_comment_title.text = context.getString(R.string.LABEL_YOUR_COMMENT)
        // Only null gets the placeholder; an empty comment string is shown as it is.
        view.tv_ride_comment_content.text = comment ?: context.getString(R.string.LABEL_NO_COMMENTARY)
    }

}
