/*
 * Runs the home screen's bottom sheet in one of two modes, chosen once at construction. With no
 * booking to rate, it puts a search header in the outer content area and a favorites/history panel
 * in the inner area, starting collapsed. With a booking, it shows a rating form, starts expanded
 * and disables the animation. Which child views are non-null serves as the mode flag in the
 * base-class callbacks. Sliding toggles a top-reached state and a scroll-linked fade of the search
 * header, and collapsing resets both.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.FavoriteBottomSheetView
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.InitialSearchView
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views.RideToRateBottomSheetView
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.rideinfo.pastride.rateform.RideToRateFormDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.utils.BottomSheet.BottomSheetContainer
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.utils.hide
import io.ralbetia.utils.mirrorValue
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setMargins
import io.ralbetia.utils.setMaxOpacity
import io.ralbetia.utils.setTopCornerRadius
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.show
import io.ralbetia.utils.transformPercentageTo255

class HomeBottomSheet(
        private val context: Context,
        lastBookingToRate: PBooking?,
        private val inputListener: InputDelegate,
        private val locationListener: LocationButtonDelegate,
        private val favoriteListener: FavoriteDelegate,
        private val rideHistoryListener: HistoryRideDelegate,
        private val rideToRateFormListener: RideToRateFormDelegate,
        parent: ConstraintLayout
)
    : BottomSheetContainer(context, parent) {

    /**
     * Null selects search mode and non-null selects rating mode. It is read only while the
     * contents are built, so clearing it in removeRideToRateView affects only a later
     * initBottomSheetContentView call.
     */
    private var mBookingToRate = lastBookingToRate

    /**
     * In search mode, initialSearchView and favoriteBottomSheetView are both set and
     * rideToRateBottomSheetView stays null; in rating mode the reverse holds.
     */
    private var initialSearchView: InitialSearchView? = null
    private var favoriteBottomSheetView: FavoriteBottomSheetView? = null
    private var rideToRateBottomSheetView: RideToRateBottomSheetView? = null

    init {
        initView()
    }

    override fun onBottomSheetExpanded() {
        super.onBottomSheetExpanded()
    }

    override fun onBottomSheetDragging() {
        super.onBottomSheetDragging()
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException on the first drag.
        Toolbox.hideSoftKeyboard(context as Activity)
    }

    override fun onBottomSheetCollapsed() {
        // Collapsing resets the header to its resting look: geolocation block and tab visible,
        // background hidden, radius 18 and margin 10. In rating mode the form listener is told
        // about the drag-down instead.
        if (initialSearchView != null) {
            removeTopReachedState()
            removeBottomSheetAnimation()
        }
        if (rideToRateBottomSheetView != null) {
            rideToRateFormListener.onRideToRateDragDown()
        }
        scrollBottomSheetContentToTop()
        super.onBottomSheetCollapsed()
    }

    override fun onBottomSheetSlide(slideOffset: Float, isReachingTop: Boolean, isSlidingOverHalf: Boolean) {
        super.onBottomSheetSlide(slideOffset, isReachingTop, isSlidingOverHalf)
        // Rating mode calls disableAnimation and initHistoryRidesView calls enableAnimation; while
        // the flag is off, the header keeps whatever state it last had.
        if (isAnimationActive) {
            initialSearchView?.let {
                if (isReachingTop) {
                    setupTopReachedState()
                } else {
                    removeTopReachedState()
                }
                // Below the halfway point the fixed resting values are restored rather than
                // interpolated, so the fade covers only the upper half of the travel.
                if (isSlidingOverHalf) {
                    applyBottomSheetAnimation(slideOffset)
                } else {
                    removeBottomSheetAnimation()
                }
            }
        }
    }

    fun initView() {
        initBottomSheetContentView()
    }

    fun initBottomSheetContentView() {
        initBottomSheetContents(context, mBookingToRate)
        initDefaultBottomSheetState()
    }

    private fun initBottomSheetContents(context: Context, bookingToRate: PBooking?) {
        // In search mode the favorites panel's peek block becomes the sheet's peek content; the
        // rating form sets none.
        if (bookingToRate == null) {
            initInitialSearch(context, locationListener)
            favoriteBottomSheetView = FavoriteBottomSheetView(
                    context,
                    favoriteListener,
                    rideHistoryListener,
                    innerCustomizableContentView as ViewGroup
            )
            favoriteBottomSheetView?.let {
                innerPeekContentView = it.peekView
            }
        } else {
            disableAnimation()
            rideToRateBottomSheetView = RideToRateBottomSheetView(
                    context,
                    rideToRateFormListener,
                    bookingToRate,
                    innerCustomizableContentView as ViewGroup
            )
        }
    }

    private fun initInitialSearch(context: Context, locationListener: LocationButtonDelegate) {
        initialSearchView = InitialSearchView(
                context,
                locationListener,
                inputListener,
                outerContentView as ViewGroup
        )
    }

    private fun initDefaultBottomSheetState() {
        if (rideToRateBottomSheetView != null) {
            expandBottomSheet()
        }
        if (favoriteBottomSheetView != null) {
            collapseBottomSheet()
        }
    }

    /**
     * Does nothing in rating mode, where favoriteBottomSheetView is null.
     */
    private fun initHistoryRidesView(historyRides: ArrayList<PRideHistory>) {
        favoriteBottomSheetView?.let {
            it.setupHistoryRides(historyRides)
            enableAnimation()
            halfExpandBottomSheet()
        }
    }

    private fun applyBottomSheetAnimation(slideOffset: Float) {
        // Background alpha follows transformPercentageTo255(slideOffset, 1). The geolocation block
        // alpha, tab alpha, top corner radius (times 40) and bottom margin (times 10, truncated to
        // Int) all follow mirrorValue(slideOffset, 1).
        outerContentView.background.alpha = transformPercentageTo255(slideOffset, 1).toInt()
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).alpha = mirrorValue(slideOffset, 1)
        innerContentView.setTopCornerRadius(mirrorValue(slideOffset, 1) * 40f)
        tabView.alpha = mirrorValue(slideOffset, 1)
        outerContentView.setMargins(0, 0, 0, (10 * mirrorValue(slideOffset, 1)).toInt())
    }

    /**
     * Resets every property that applyBottomSheetAnimation changes. Callers must be in search
     * mode, because initialSearchView is dereferenced with !!.
     */
    private fun removeBottomSheetAnimation() {
        outerContentView.background.hide()
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).setMaxOpacity()
        tabView.setMaxOpacity()
        innerContentView.setTopCornerRadius(18f)
        outerContentView.setMargins(0, 0, 0, 10)
    }

    /**
     * At the top the header gets its background, and the geolocation block and tab are removed.
     * removeTopReachedState shows them again but leaves the background to
     * removeBottomSheetAnimation.
     */
    private fun setupTopReachedState() {
        outerContentView.background.show()
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).remove()
        tabView.remove()
    }

    private fun removeTopReachedState() {
        initialSearchView!!.view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn).show()
        tabView.show()
    }

    /**
     * A null list leaves the sheet untouched, an empty one removes the history blocks, and a
     * non-empty one fills the list, enables animation and half-expands the sheet.
     */
    fun setHistoryRides(historyRides: ArrayList<PRideHistory>?) {
        historyRides?.let {
            if (it.isNotEmpty()) {
                initHistoryRidesView(it)
            } else {
                favoriteBottomSheetView?.removeHistoryRides()
            }
        }
    }

    fun refreshFavorites() {
        favoriteBottomSheetView?.refreshFavorites()
    }

    /**
     * Only drops the references and rebuilds nothing; later collapses stop notifying the form
     * listener because rideToRateBottomSheetView is now null.
     */
    fun removeRideToRateView() {
        mBookingToRate = null
        rideToRateBottomSheetView = null
    }
}
