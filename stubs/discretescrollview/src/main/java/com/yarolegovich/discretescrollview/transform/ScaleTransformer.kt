// Stand-in for com.yarolegovich.discretescrollview.transform (DiscreteScrollItemTransformer, ScaleTransformer);
// see DiscreteScrollView.kt.
package com.yarolegovich.discretescrollview.transform

import android.view.View
import kotlin.math.abs

interface DiscreteScrollItemTransformer {
    /** `position`: the item's distance from the centre in item widths, -1 (left) .. 0 (centred) .. 1 (right). */
    fun transformItem(item: View, position: Float)
}

/** Scales an item from full size when centred down to minScale one item away, about its centre. */
class ScaleTransformer private constructor(private val minScale: Float) : DiscreteScrollItemTransformer {
    override fun transformItem(item: View, position: Float) {
        val scale = 1f - (1f - minScale) * abs(position)
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float) = apply { minScale = scale }
        fun build() = ScaleTransformer(minScale)
    }
}
