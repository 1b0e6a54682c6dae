/*
 * Backs an expandable list with exactly one group. The header row shows the chosen card, and the
 * children show every card in creditCards. Each row comes from a fresh item_credit_card inflation
 * wrapped in a CreditCardVH. Only child holders receive the listener. The header's arrow appears
 * only when there are cards to expand, and it turns to match the expansion state.
 */
package io.ralbetia.padamvx.payment.payride.paymentmodes.creditcard.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import io.ralbetia.models.backend.PCreditCard
import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * Expandable list with one group. The group row shows selectedCreditCard and its children are
 * every card in creditCards.
 */
class CreditCardAdapter(private val context: Context,
                        var selectedCreditCard: PCreditCard,
                        private val creditCards: List<PCreditCard>,
                        private val listener: CreditCardDelegate) : BaseExpandableListAdapter() {


    //MARK:- Group view
    override fun getGroup(groupPosition: Int): Any =
            selectedCreditCard


    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // convertView is ignored, so every call inflates a new row. selectedCreditCard is read at
        // call time, so assigning a new card shows up the next time the group row is drawn.
        val vh =
                CreditCardVH(LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false), selectedCreditCard)
        vh.bindView()
        // With an empty list the group has zero children, so the arrow is hidden.
        if (!creditCards.isEmpty()) {

            vh.showExpandableArrow()
            manageIsExpanded(vh.parent, isExpanded)

        } else
            vh.hideExpandableArrow()

        return vh.parent
    }


//MARK:- Child view

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val vh = CreditCardVH(LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false),
                getChild(groupPosition, childPosition) as PCreditCard, listener)
        vh.bindView()
        vh.hideExpandableArrow()

        return vh.parent
    }


    override fun getChildrenCount(groupPosition: Int): Int = creditCards.size


    override fun getChild(groupPosition: Int, childPosition: Int): Any = creditCards[childPosition]

//MARK:- Manage arrow


    private fun manageIsExpanded(view: View, isExpanded: Boolean) {
        view.findViewById<ImageView>(R.id.imageView_arrow_expand).show()
        if (isExpanded) {
            // 180 degrees flips the arrow while the group is expanded, and 0 restores it when
            // collapsed.
            view.findViewById<ImageView>(R.id.imageView_arrow_expand).rotation = 180f
        } else
            if (!isExpanded) {
                view.findViewById<ImageView>(R.id.imageView_arrow_expand).rotation = 0f
            }
    }


    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
            childPosition.toLong()

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * There is always one group, and getGroup returns selectedCreditCard whatever groupPosition is
     * passed.
     */
    override fun getGroupCount(): Int = 1

    override fun hasStableIds(): Boolean = false
}
