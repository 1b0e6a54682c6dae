/*
 * Inflates a favorites-and-history panel and, at construction, swaps it in as the only child of
 * the given parent. The favorites title, settings button and list are built immediately from
 * Ralbetia.userFavorites. The history section gets only its title until setupHistoryRides supplies
 * rows and shows the history blocks; removeHistoryRides removes them again. Clicks go straight to
 * the favorite and history delegates, and peekView exposes the block that HomeBottomSheet uses as
 * the sheet's peek content.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PRideHistory
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonTextSmall
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.padamvx.bookingsearch.mapsearch.interfaces.HistoryRideDelegate
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate
import io.ralbetia.padamvx.utils.PDividerItemDecorator
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setUpperBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

class FavoriteBottomSheetView(
        private val context: Context,
        private val favoriteListener: FavoriteDelegate,
        private val historyRideListener: HistoryRideDelegate,
        parent: ViewGroup
) {

    val view: View = LayoutInflater.from(context).inflate(
            R.layout.bottom_sheet_view_favorite,
            parent,
            false
    )

    /**
     * Looked up once from the inflated layout, so it stays valid for the life of this panel.
     */
    val peekView: View = view.findViewById<LinearLayout>(R.id.block_peek_content)

    /**
     * Holds the list reference passed to setupHistoryRides, not a copy, so the history adapter is
     * given the caller's own list.
     */
    var historyRides = arrayListOf<PRideHistory>()

    /**
     * Views are configured before the layout is attached. removeAllViews clears whatever the
     * parent held, so this panel replaces the parent's children rather than stacking on them.
     */
    init {
        initView()
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun initView() {
        initFavoritesView()
        initHistoryRidesView()
    }

    private fun initFavoritesView() {
        initFavoritesTitle()
        initSettingsFavoritesButton()
        initFavoritesRecyclerView()
    }

    private fun initFavoritesTitle() {
        view.findViewById<TextView>(R.id.tv_favorite_title).apply {
            text = context.getString(R.string.LABEL_MY_FAVORITE_ADDRESSES)
            setUpperBoldText()
        }
    }

    private fun initSettingsFavoritesButton() {
        view.findViewById<PUIButtonTextSmall>(R.id.btn_manage_favorite).apply {
            setText(context.getString(R.string.LABEL_FAVORITE_SETTINGS))
            setTextColorRes(R.color.colorTextLink)
        }
        manageSettingsFavoriteButton()
    }

    private fun manageSettingsFavoriteButton() {
        view.findViewById<PUIButtonTextSmall>(R.id.btn_manage_favorite).setOnClickListener {
            favoriteListener.onClickSettingsFavorite()
        }
    }

    private fun initFavoritesRecyclerView() {
        view.findViewById<RecyclerView>(R.id.recycler_favorites).apply {
            // Horizontal list; nested scrolling is turned off so it does not take part in the
            // sheet's nested-scroll handling.
            this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Reads Ralbetia.userFavorites at call time; refreshFavorites rebuilds the adapter to
            // pick up changes.
            this.adapter = FavoritesAdapter(context, Ralbetia.userFavorites, favoriteListener)
            isNestedScrollingEnabled = false
        }
    }

    /**
     * Only the title is set here; list rows and block visibility wait for setupHistoryRides.
     */
    private fun initHistoryRidesView() {
        initHistoryTitle()
    }

    private fun initHistoryRidesList() {
        setHistoryRidesView(historyRides)
    }

    private fun initHistoryTitle() {
        view.findViewById<TextView>(R.id.tv_history_ride_title).apply {
            text = context.getString(R.string.TITLE_RIDE_HISTORY)
            setUpperBoldText()
        }
    }

    /**
     * Runs for each new list: both blocks are shown again even after removeHistoryRides, and a
     * fresh layout manager and adapter replace the old ones.
     */
    private fun setHistoryRidesView(historyRides: List<PRideHistory>) {
        view.findViewById<ConstraintLayout>(R.id.block_history_title).show()
        view.findViewById<ConstraintLayout>(R.id.block_history_rides).show()
        view.findViewById<RecyclerView>(R.id.recyclerView_history).apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = HistoryRideAdapter(context, historyRides, historyRideListener)
            // Dividers go between rows, so single-item lists get none; one decoration serves every
            // later list.
            if (historyRides.hasMultipleItems() && itemDecorationCount == 0) {
                initRideHistoryRideDivider(this)
            }
        }
    }

    private fun initRideHistoryRideDivider(recyclerView: RecyclerView) {
        // The !! requires the custom_divider drawable to resolve; otherwise this call throws.
        ContextCompat.getDrawable(context, R.drawable.custom_divider)!!.let {
            PDividerItemDecorator(it).apply {
                recyclerView.addItemDecoration(this)
            }
        }
    }

    /**
     * Pairs with setHistoryRidesView, which shows both blocks again on the next non-empty list.
     */
    fun removeHistoryRides() {
        view.findViewById<ConstraintLayout>(R.id.block_history_rides).remove()
        view.findViewById<ConstraintLayout>(R.id.block_history_title).remove()
    }

    fun setupHistoryRides(historyRides: ArrayList<PRideHistory>) {
        this.historyRides = historyRides
        initHistoryRidesList()
    }

    fun refreshFavorites() {
        initFavoritesRecyclerView()
    }
}
