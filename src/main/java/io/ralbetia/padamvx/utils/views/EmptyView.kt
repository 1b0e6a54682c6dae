/*
 * Shows an empty-state layout inside a given container, replacing whatever the container held,
 * with a caller-supplied image and message. All the work happens during construction, and the
 * instance keeps no state beyond the inflated layout.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.padamvx.R

/**
 * Example : view_empty.xml
 */
class EmptyView(context: Context, parent: ViewGroup, drawable: Drawable, textToDisplay: String) {

    /**
     * The layout is inflated without attaching (false), so init can clear the parent first and
     * then add it once. This property runs before the init block because it is declared first.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_empty, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView(drawable, textToDisplay)
    }

    private fun initView(drawable: Drawable, textToDisplay: String) {
        initImage(drawable)
        initText(textToDisplay)
    }

    private fun initText(textToDisplay: String) {

        val descriptionView = view.findViewById<PUITextviewDescription>(R.id.tv_empty_description)
        descriptionView.setText(textToDisplay)
    }

    private fun initImage(drawable: Drawable) {
        val imageView = view.findViewById<ImageView>(R.id.imageView_empty)
        imageView.setImageDrawable(drawable)
    }
}
