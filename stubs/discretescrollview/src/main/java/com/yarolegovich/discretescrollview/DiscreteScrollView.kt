/*
 * Stand-in for com.yarolegovich.discretescrollview.DiscreteScrollView: the members the app calls. A horizontal
 * RecyclerView whose items stop centred one at a time; the centred item is the current one, told to the
 * OnItemChangedListeners when it changes, and an item transformer is given each item's distance from the centre.
 */
package com.yarolegovich.discretescrollview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs
import kotlin.math.sign

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val pager = LinearLayoutManager(context, HORIZONTAL, false)
    private val itemChangedListeners = ArrayList<OnItemChangedListener<ViewHolder>>()
    private var itemTransformer: DiscreteScrollItemTransformer? = null
    private var slideOnFling = false
    private var slideOnFlingThreshold = 2100
    private var transitionTimeMillis = 150
    private var currentItem = NO_POSITION

    init {
        layoutManager = pager
        addItemDecoration(object : ItemDecoration() {
            /** Room before the first item and after the last one, so that they too can be centred. */
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                val position = parent.getChildAdapterPosition(view)
                if (position != 0 && position != state.itemCount - 1) return
                val params = view.layoutParams
                // The layout manager's size: the list's own width is still 0 while it measures its items the first time.
                val width = pager.width
                view.measure(
                    LayoutManager.getChildMeasureSpec(width, MeasureSpec.EXACTLY, 0, params.width, true),
                    LayoutManager.getChildMeasureSpec(pager.height, MeasureSpec.EXACTLY, 0, params.height, false)
                )
                val side = ((width - view.measuredWidth) / 2).coerceAtLeast(0)
                if (position == 0) outRect.left = side
                if (position == state.itemCount - 1) outRect.right = side
            }
        })
        object : LinearSnapHelper() {
            /** A fling goes one item further, unless sliding on fling is on and the fling is fast enough to go further still. */
            override fun findTargetSnapPosition(layoutManager: LayoutManager, velocityX: Int, velocityY: Int): Int {
                val current = centredPosition()
                if (current == NO_POSITION) return NO_POSITION
                val target = if (slideOnFling && abs(velocityX) >= slideOnFlingThreshold)
                    super.findTargetSnapPosition(layoutManager, velocityX, velocityY) else current + velocityX.sign
                return target.coerceIn(0, (adapter?.itemCount ?: 1) - 1)
            }
        }.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = transformItems()

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyCurrentItem()
            }
        })
    }

    fun <T : ViewHolder> addOnItemChangedListener(listener: OnItemChangedListener<T>) {
        @Suppress("UNCHECKED_CAST")
        itemChangedListeners += listener as OnItemChangedListener<ViewHolder>
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        itemTransformer = transformer
        transformItems()
    }

    fun setSlideOnFling(slideOnFling: Boolean) { this.slideOnFling = slideOnFling }
    fun setSlideOnFlingThreshold(threshold: Int) { slideOnFlingThreshold = threshold }
    fun setItemTransitionTimeMillis(millis: Int) { transitionTimeMillis = millis }

    /** Scrolls until the item at `position` is centred, in about the item transition time per item. */
    override fun smoothScrollToPosition(position: Int) {
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) =
                transitionTimeMillis.toFloat() / (getChildAt(0)?.width?.takeIf { it > 0 } ?: width.coerceAtLeast(1))
        }
        scroller.targetPosition = position
        pager.startSmoothScroll(scroller)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        transformItems()
        if (scrollState == SCROLL_STATE_IDLE) notifyCurrentItem()
    }

    private fun centredPosition(): Int {
        val centre = (paddingLeft + width - paddingRight) / 2
        val child = (0 until childCount).map { getChildAt(it) }.minByOrNull { abs((it.left + it.right) / 2 - centre) }
        return child?.let { getChildAdapterPosition(it) } ?: NO_POSITION
    }

    private fun notifyCurrentItem() {
        val position = centredPosition()
        if (position == NO_POSITION || position == currentItem) return
        currentItem = position
        val holder = findViewHolderForAdapterPosition(position)
        itemChangedListeners.forEach { it.onCurrentItemChanged(holder, position) }
    }

    private fun transformItems() {
        val transformer = itemTransformer ?: return
        val centre = (paddingLeft + width - paddingRight) / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val offset = ((child.left + child.right) / 2f - centre) / child.width.coerceAtLeast(1)
            transformer.transformItem(child, offset.coerceIn(-1f, 1f))
        }
    }
}
