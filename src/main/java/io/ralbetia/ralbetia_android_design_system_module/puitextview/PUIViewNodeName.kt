/*
 * A compound view that inflates view_node_name into itself and exposes setters for its image and
 * text. Each setter looks up its child by id on every call. It relies on the inflation in init
 * having attached node_name_image and node_name_text.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIViewNodeName(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.view_node_name, this)
    }

    fun initImage(drawable: Drawable) {
        val drawView: ImageView = findViewById(R.id.node_name_image)
        drawView.setImageDrawable(drawable)
    }

    fun initText(text: String) {
        val textView: TextView = findViewById(R.id.node_name_text)
        textView.text = text
    }

    /**
     * The value goes through TextView.textSize, so it is read as scaled pixels (sp).
     */
    fun setTextSize(size: Float) {
        val textView: TextView = findViewById(R.id.node_name_text)
        textView.textSize = size
    }

}
