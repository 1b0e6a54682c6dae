/*
 * Builds one tappable settings row and puts it into the given parent. The init block attaches the
 * inflated view first and then calls initView, which sets the tag, icon, title and click handling;
 * every step works on that one inflated view. A click passes the row view itself to the delegate,
 * and the row's tag holds the string given here, so one delegate can tell several rows apart.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class ItemSettingsView(context: Context, parent: ViewGroup, private val tag: String, private val icon: Drawable?, private val title: String, private val listener: ItemSettingsDelegate) {

    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_item_settings, parent, false)

    init {
        // The parent is emptied first, so it ends up holding only this row; each row needs its own
        // container.
        parent.removeAllViews()
        parent.addView(mView)
        initView()
    }

    /**
     * Start init view
     */
    private fun initView() {

        setTag()

        initIcon()

        initItemTitle()

        manageOnClickItemSettingsView()

    }


    /**
     * Set view tag
     */
    private fun setTag() {
        mView.tag = tag
    }

    /**
     * Init tinted icon
     */
    private fun initIcon() {

        // With a null icon the ImageView keeps whatever the layout gives it.
        if (icon != null) {
            val drawable = Toolbox.tint(mView.context, icon, R.color.ralbetiaColor2Illustration)
            mView.findViewById<ImageView>(R.id.imageView_item_settings).setImageDrawable(drawable)
        }

    }


    /**
     * Init view title
     */
    private fun initItemTitle() {

        mView.findViewById<TextView>(R.id.tv_item_settings_title).text = title
        // setTextSize with a bare float uses sp units, so this follows the user's font scale.
        mView.findViewById<TextView>(R.id.tv_item_settings_title).textSize = 16f
        mView.findViewById<TextView>(R.id.tv_item_settings_title).setTextColor(ContextCompat.getColor(mView.context,R.color.ralbetiaColor2Black))

    }

    /**
     * manage on click view setting
     */
    private fun manageOnClickItemSettingsView() {
        mView.setOnClickListener {
            listener.onClickView(mView)
        }
    }

}
