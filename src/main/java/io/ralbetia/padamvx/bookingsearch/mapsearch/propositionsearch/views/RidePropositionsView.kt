/*
 * Builds the propositions panel: a slider of proposition cards plus an info block with the date,
 * travel time, walking time, price and pickup/dropoff nodes of the current proposition.
 * Construction inflates the layout, fills it from the first proposition, sets up the slider and
 * replaces the parent's content with it. When the slider settles on a card, onCurrentItemChanged
 * selects it, unselects the others, refreshes the info block and reports the proposition to the
 * slider delegate. Taps on cards only scroll. The hide methods change display flags or remove the
 * nodes block.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.views.bookinginfo.PickupDropoffView
import io.ralbetia.utils.DateFormatter
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_ride_propositions.view.*

class RidePropositionsView(
        private val context: Context,
        private val sliderListener: PropositionsSliderDelegate,
        parent: ViewGroup,
        private val propositions: List<PProposition>) : DiscreteScrollView.OnItemChangedListener<RidePropositionVH>, PropositionItemDelegate {


    private val TAG = RidePropositionsView::class.java.simpleName

    //Analytics parameters
    val SCREEN_NAME = PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue()

    //Display Parameters
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_ride_propositions, parent, false)
    // Receives this view as item delegate, so card taps arrive in propositionItemSelected.
    private var mPropositionsAdapter = PropositionsAdapter(context, this, propositions)
    // Read on every info refresh. hideWalkingTimes clears it, and the change only shows on the
    // next refresh.
    private var mShowWalkingTime = true
    // Filled from territory payment settings in initParam, before the first refresh reads it.
    private var mShowPrice = false


    //Nodes Management
    lateinit var mNodesInfoView: PickupDropoffView
    val view: View
        get() = mView

    init {
        // initParam must run before initView, because initView already renders the price tag for
        // the first proposition.
        initParam()
        initView()

        // The parent's existing children are dropped, and the panel becomes its only child.
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun initParam() {
        mShowPrice = ParametersManager.currentTerritoryParams.paymentFeatures.isEnable
    }

    private fun initView() {
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        // The nodes view is created before the info block is filled, so updateNodesInfo finds it
        // initialized on the first refresh.
        initNodesInfoView()
        initBlockRideInfoView()
        initPropositionsView()
        initTutorials()
    }

    private fun initBlockRideInfoView() {
        // Requires a non-empty list: first() throws NoSuchElementException otherwise, as it does
        // in initNodesInfoView.
        updatePropositionTagInfo(propositions.first())
    }

    private fun setPriceText(propositionPrice: Double) {
        // The full price, not the truncated value tested in updatePriceTag, is formatted with a
        // euro sign.
        mView.tv_price_info.text = Toolbox.formatPrice(propositionPrice.toString(), "€")
    }

    private fun updatePropositionTagInfo(proposition: PProposition) {
        // Example: 3 minutes of walking to pickup and 5 from dropoff give a walking tag of 8
        // minutes.
        val totalWalkTime = getTotalWalkingTime(proposition.pickupWalkingTime, proposition.dropoffWalkingTime)

        updateDateTag(proposition)
        updateTravelTimeTag(proposition.tripDuration)
        updateWalkingTimeTag(totalWalkTime)
        updateNodesInfo(proposition)
        // The price shown is the given (selected) proposition's.
        updatePriceTag(proposition)
    }

    private fun initNodesInfoView() {
        val pickupNode = propositions.first().pickupNode
        val dropoffNode: PNode = propositions.first().dropoffNode
        mNodesInfoView = PickupDropoffView(context, mView.block_proposition_nodes, pickupNode, dropoffNode)
    }

    private fun getTotalWalkingTime(departureWalkTime: Int, destinationWalkTime: Int): Int {
        return departureWalkTime + destinationWalkTime
    }

    private fun updateNodesInfo(proposition: PProposition) {
        // Guards against a refresh before initNodesInfoView has run. The nodes are still updated
        // after hideNodesInformation removes the block.
        if (this::mNodesInfoView.isInitialized) {
            val pickupNode: PNode = proposition.pickupNode
            val dropoffNode: PNode = proposition.dropoffNode
            mNodesInfoView.updateNodes(pickupNode, dropoffNode)
        }
    }

    private fun updateDateTag(proposition: PProposition) {
        val date = DateFormatter.formatDateWithoutYear(proposition.pickupTime)
        mView.tag_date_time.setText(date)
    }

    private fun updateWalkingTimeTag(walkingTime: Int) {
        if (mShowWalkingTime) {
            mView.tag_walk_time.show()
            // LABEL_MINUTES is used as a format pattern filled with the minute count.
            mView.tag_walk_time.text = context.getString(R.string.LABEL_MINUTES).format(walkingTime)
        } else {
            mView.tag_walk_time.remove()
        }
    }

    private fun updateTravelTimeTag(travelTime: Int) {
        mView.tag_travel_time.show()
        mView.tag_travel_time.text = context.getString(R.string.LABEL_MINUTES).format(travelTime)
    }

    private fun updatePriceTag(proposition: PProposition) {
        if (mShowPrice) {
            // toInt truncates toward zero, so any price below 1, such as 0.5, hides the tag, while
            // 2.75 shows it.
            val roundedPrice = proposition.price.toInt()
            if (roundedPrice == 0) {
                mView.tv_price_info.remove()
            } else {
                mView.tv_price_info.show()
                setPriceText(proposition.price)
            }
        } else {
            mView.tv_price_info.remove()
        }
    }

    private fun initPropositionsView() {
        mView.list_ride_propositions.adapter = mPropositionsAdapter
        mView.list_ride_propositions.addOnItemChangedListener(this)
        // Starts on the first proposition, which matches the info block filled in
        // initBlockRideInfoView.
        mView.list_ride_propositions.scrollToPosition(0)
        mView.list_ride_propositions.setSlideOnFling(true)

        // Each card transition takes 220 ms, flings use a threshold of 500, and cards away from
        // the centre shrink down to 70% scale.
        mView.list_ride_propositions.setItemTransitionTimeMillis(220)
        mView.list_ride_propositions.setSlideOnFlingThreshold(500)
        mView.list_ride_propositions.setItemTransformer(
                ScaleTransformer.Builder()
                        .setMinScale(0.7f)
                        .build()
        )
    }

    private fun selectItem(item: RidePropositionVH) {
        item.setSelected()
        // Centres the card in the slider as well as flagging it selected.
        scrollToHoveredPosition(item.adapterPosition)
    }

    private fun scrollToHoveredPosition(position: Int) {
        mView.list_ride_propositions.smoothScrollToPosition(position)
    }

    override fun onCurrentItemChanged(vh: RidePropositionVH?, position: Int) {
        // A null holder is ignored. Otherwise the order is tracking, selection, unselecting the
        // rest, refreshing the info block, then notifying the slider delegate.
        if (vh != null) {
            trackOnCurrentItemChanged(vh)
            selectItem(vh)
            mPropositionsAdapter.deselectAll(position)
            updatePropositionTagInfo(vh.proposition)
            sliderListener.propositionSelected(vh.proposition)
        }

    }

    override fun propositionItemSelected(selectedItem: RidePropositionVH) {
        // A tap only scrolls. Selection and the info refresh follow in onCurrentItemChanged when
        // the tapped card becomes current.
        scrollToHoveredPosition(selectedItem.adapterPosition)
    }

    private fun initTutorials() {
        initPropositionsTutorial()
    }

    private fun initPropositionsTutorial() {
        // The context must be an Activity or the cast throws ClassCastException; show() runs only
        // if the manager returns a tutorial.
        Ralbetia.tutorialManager.explainRideProposition((context as Activity), mView, context.getString(R.string.TUTORIAL_PROPOSITION))?.show()
    }

    private fun selectItemAt(index: Int) {
        // index points into the adapter's holders in creation order.
        selectItem(mPropositionsAdapter.getVH(index))
    }

    private fun trackOnCurrentItemChanged(vh: RidePropositionVH){
        // The event data holds the card view's string tag and the holder's adapter position.
        val data = HashMap<String, Any>().apply {
            this[PAnalyticsManager.DataType.ITEM.content] = vh.view.stringTag()
            this[PAnalyticsManager.DataType.INDEX.content] = vh.adapterPosition
        }
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.SELECT, data)
    }

    fun hidePrices() {
        // Only clears the flag; a price already shown stays until the next info refresh.
        mShowPrice = false
    }

    fun hideWalkingTimes() {
        mShowWalkingTime = false
    }

    fun hideNodesInformation() {
        // Removes the nodes block from the panel, while mNodesInfoView is kept and still updated.
        mView.block_proposition_nodes.remove()
    }

    fun selectProposition(proposition: PProposition) {
        // Last index of the created holders, or -1 when none exist.
        val positionToScroll = mPropositionsAdapter.getMaxAdapterPosition()
        // A holder already bound to the proposition is selected. Otherwise, the last created
        // holder is selected. With no holder created yet, the slider is set on the proposition,
        // which is selected when it becomes the current item.
        if (positionToScroll < 0) {
            mView.list_ride_propositions.scrollToPosition(propositions.indexOfFirst { it.id == proposition.id })
        } else if (positionToScroll < propositions.size) {
            val vhToSelect = mPropositionsAdapter.getVH(proposition)
            if (vhToSelect == null) {
                selectItemAt(positionToScroll)
            } else {
                selectItem(vhToSelect)
            }
        } else {
            // Reached when more holders than propositions exist; the first created holder is
            // selected.
            selectItem(mPropositionsAdapter.getFirstItem())
        }
    }

}
