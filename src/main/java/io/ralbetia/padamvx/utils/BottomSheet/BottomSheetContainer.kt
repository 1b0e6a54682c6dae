/*
 * Hosts a draggable bottom sheet inside a caller-supplied parent. It inflates the sheet layout,
 * replaces the parent's children with it and binds a BottomSheetBehavior to it. The behavior's
 * state changes and slide offsets are passed to overridable hooks, so subclasses can animate the
 * sheet. The peek height is kept in step with the laid-out size of the outer block and the peek
 * block. The protected enable and disable helpers switch the parent between full height and
 * content height around animations.
 */
package io.ralbetia.padamvx.utils.BottomSheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.utils.hide
import io.ralbetia.utils.setMargins
import io.ralbetia.utils.setMaxOpacity
import io.ralbetia.utils.setTopCornerRadius
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.show

open class BottomSheetContainer(context: Context, val parent: ViewGroup) {
    protected val containerView: View = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_container, parent, false)

    protected val innerContentView: View = containerView.findViewById(R.id.block_internal_content)
    protected val tabView: View = innerContentView.findViewById(R.id.imageView_tab)
    protected var innerPeekContentView: View = innerContentView.findViewById(R.id.block_internal_customizable_peek_content)
    protected var innerCustomizableContentView: View = innerContentView.findViewById(R.id.block_internal_customizable_content)

    protected var outerContentView: View = containerView.findViewById(R.id.block_external_content)

    protected var isAnimationActive: Boolean = false

    protected lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    companion object {
        const val STATE_TOP_BREAKING_POINT: Double = .95
        const val STATE_OVER_HALF_BREAKING_POINT: Double = .6
    }

    /**
     * The view properties above are declared before this block, so they are already inflated and
     * looked up when it runs; moving the block above them would hand null views to
     * initContainerViews.
     */
    init {
        initContainerViews()
    }

    private fun initContainerViews() {
        // The behavior must be fetched first, because the callback, peek height and reset steps
        // below all use it; BottomSheetBehavior.from throws if block_container's layout params
        // carry no BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(containerView.findViewById(R.id.block_container))

        with(parent) {
            // Whatever the parent already held is dropped, so the sheet becomes its only child.
            removeAllViews()
            addView(containerView)
        }

        // The drawable is mutated first so that zeroing its alpha hides only this view's
        // background and not other views sharing the same drawable state.
        with(outerContentView.background.mutate()) {
            alpha = 0
        }

        initBottomSheetBehavior()
        initBottomSheetPeekHeight()
        resetBottomSheetAnimationState()
    }

    private fun initBottomSheetBehavior() {
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only these three states reach a hook; settling, hidden and half-expanded states
                // fall through silently, so halfExpandBottomSheet triggers no hook on arrival.
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        onBottomSheetDragging()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        onBottomSheetExpanded()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        onBottomSheetCollapsed()
                    }
                }
            }

            // For slideOffset 0.97, both flags are true; for 0.7, only isSlidingOverHalf is true;
            // for 0.5, neither is, because both comparisons are strict.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onBottomSheetSlide(
                    slideOffset = slideOffset,
                    isReachingTop = slideOffset > STATE_TOP_BREAKING_POINT,
                    isSlidingOverHalf = slideOffset > STATE_OVER_HALF_BREAKING_POINT
                )
            }
        })
    }

    private fun initBottomSheetPeekHeight() {
        // The listener is never removed, so the peek height is recomputed on every layout pass of
        // the inner content.
        innerContentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recalculatePeekHeight()
            }
        })
    }

    /**
     * The height is the outer block's bottom edge in its parent, plus its bottom margin, the inner
     * padding and the peek block's bottom in its parent; for example, 40 + 10 + 8 + 8 + 100 gives
     * 166 px.
     */
    private fun recalculatePeekHeight() {
        bottomSheetBehavior.peekHeight =
            outerContentView.bottom + ((outerContentView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
                    innerContentView.paddingTop + innerContentView.paddingBottom +
                    innerPeekContentView.bottom
    }

    protected fun scrollBottomSheetContentToTop() {
        // The lookup is nullable, so layouts without this scroll view make this a no-op; the
        // scroll runs only when the view is not already at the top.
        innerContentView.findViewById<NestedScrollView?>(R.id.scroll_bottom_content)?.let { scrollView ->
            if (scrollView.scrollY != 0) {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP)
            }
        }
    }

    /**
     * The parent grows to full height while animating and shrinks back to its content in
     * disableAnimation; isAnimationActive is only written by these two methods.
     */
    protected fun enableAnimation() {
        isAnimationActive = true
        parent.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    protected fun disableAnimation() {
        isAnimationActive = false
        parent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun onBottomSheetDragging() = Unit

    open fun onBottomSheetExpanded() = Unit

    /**
     * Subclasses overriding this should call super, or the peek height stops being refreshed
     * whenever the sheet settles collapsed.
     */
    open fun onBottomSheetCollapsed() {
        recalculatePeekHeight()
    }

    /**
     * Reset the animation state of the external block, tab, internal block border radius and internal block margin
     */
    fun resetBottomSheetAnimationState() {
        // This also runs once from the init block, so the sheet starts with these values.
        outerContentView.background.hide()
        tabView.setMaxOpacity()
        innerContentView.setTopCornerRadius(18.0f)
        outerContentView.setMargins(bottom = 10)

        tabView.show()
    }

    open fun onBottomSheetSlide(
        slideOffset: Float,
        isReachingTop: Boolean = false,
        isSlidingOverHalf: Boolean = false
    ) = Unit


    /* ---------------------------------------------

            Public functions

    --------------------------------------------- */
    fun expandBottomSheet() {
        // Setting the state animates the sheet, and the callback registered above reports each
        // resulting state change.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun halfExpandBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    fun collapseBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
