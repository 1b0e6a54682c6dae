/*
 * Builds a tutorial spotlight at runtime. show defers the work to the target's message queue, and
 * showNow measures the target relative to the activity's content view. An Overlay subclass paints
 * a dim layer with a rounded transparent cut-out over that rectangle. A label goes below or above
 * the cut-out, depending on which half of the screen the target is in. onShown fires once the
 * overlay is attached, and onDismiss, if set, runs after a tap removes it.
 */
package io.ralbetia.managers.tutorial

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A dimmed overlay over the activity that leaves the target view uncovered and explains it with a text.
 * A tap anywhere closes it.
 */
class ShowCase(private val activity: Activity, private val target: View, private val text: String, val key: String, private val onShown: () -> Unit) {

    var onDismiss: (() -> Unit)? = null

    /** Once the target is laid out. */
    fun show() {
        // Posting to the target makes this run after the pending layout pass, so the target's size
        // and window position are already measured.
        target.post { showNow() }
    }

    private fun showNow() {
        // With no content view, nothing is shown and onShown is never called.
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val rootLocation = IntArray(2).also { root.getLocationInWindow(it) }
        val location = IntArray(2).also { target.getLocationInWindow(it) }
        // Both positions are window coordinates, so subtracting the root's position gives the
        // target's offset inside the root. For example, a root at (0, 80) and a 200 by 100 target
        // at (40, 300) give a hole of (40, 220, 240, 320).
        val left = (location[0] - rootLocation[0]).toFloat()
        val top = (location[1] - rootLocation[1]).toFloat()
        val hole = RectF(left, top, left + target.width, top + target.height)

        val overlay = Overlay(hole)
        val density = activity.resources.displayMetrics.density
        val label = TextView(activity).apply {
            this.text = this@ShowCase.text
            setTextColor(Color.WHITE)
            textSize = 18f
            gravity = Gravity.CENTER
            val padding = (24 * density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        // The label goes below when the hole's bottom is in the upper half. With a 1600-pixel
        // root, 320 < 800, so the label gets top margin 320. Otherwise it is pinned to the bottom
        // with bottom margin root.height minus hole.top, which ends it just above the hole.
        val below = hole.bottom < root.height / 2f
        overlay.addView(label, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            if (below) topMargin = hole.bottom.toInt() else { gravity = Gravity.BOTTOM; bottomMargin = root.height - hole.top.toInt() }
        })
        overlay.setOnClickListener {
            root.removeView(overlay)
            onDismiss?.invoke()
        }
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onShown()
    }

    private inner class Overlay(private val hole: RectF) : FrameLayout(activity) {
        /**
         * An alpha of 190 out of 255 gives about 75 percent black.
         */
        private val dim = Paint().apply { color = Color.argb(190, 0, 0, 0) }
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        init {
            // FrameLayout skips onDraw by default, so without this line neither the dim layer nor
            // the hole would be painted.
            setWillNotDraw(false)
            // A software layer gives the overlay its own bitmap, so CLEAR erases only the
            // overlay's pixels and the views beneath show through the hole.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // Being clickable makes the overlay take every tap, including taps over the hole,
            // instead of passing them to the views beneath.
            isClickable = true
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
            // The corner radius of 16 is in pixels and is not scaled by density, unlike the label
            // padding.
            canvas.drawRoundRect(hole, 16f, 16f, clear)
        }
    }
}
