/*
 * Shows a pickup stop and a dropoff stop, each as a name with its icon, in a layout added to a
 * container. Construction appends the layout without removing the parent's existing children.
 * updateNodes runs the same fill steps as construction, so a caller can swap both stops in place
 * on the one inflated layout.
 */
package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PNode
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUIViewNodeName
import io.ralbetia.padamvx.R

class PickupDropoffView(context: Context, parent: ViewGroup, pickupNode: PNode, dropoffNode: PNode) {

    private val mView = LayoutInflater.from(context).inflate(R.layout.view_pickup_dropoff, parent, false)

    init {
        // The layout goes after any children the parent already has.
        parent.addView(mView)
        initView(pickupNode, dropoffNode)
    }


    /**
     * Looks both stop views up again and resets their text and icons. Only the names change
     * between calls, because the icons are the same fixed drawables each time.
     */
    fun updateNodes(pickupNode: PNode, dropoffNode: PNode) {
        initPickupNode(pickupNode)
        initDropoffNode(dropoffNode)
    }

    private fun initView(pickupNode: PNode, dropoffNode: PNode) {
        initPickupNode(pickupNode)
        initDropoffNode(dropoffNode)
    }

    private fun initPickupNode(pickupNode: PNode) {
        initPickupText(pickupNode.name)
        initPickupIcon()
    }

    private fun initDropoffNode(dropoffNode: PNode) {
        initDropoffText(dropoffNode.name)
        initDropoffIcon()
    }

    private fun initPickupText(pickupName: String) {
        mView.findViewById<PUIViewNodeName>(R.id.tv_pickup_node).initText(pickupName)
    }

    private fun initPickupIcon() {
        // The drawable is asserted non-null with !!, so a null result throws a
        // NullPointerException at construction or update.
        mView.findViewById<PUIViewNodeName>(R.id.tv_pickup_node).initImage(
                ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_node_pickup)!!
        )
    }

    private fun initDropoffText(dropoffName: String) {
        mView.findViewById<PUIViewNodeName>(R.id.tv_dropoff_node).initText(dropoffName)
    }

    private fun initDropoffIcon() {
        mView.findViewById<PUIViewNodeName>(R.id.tv_dropoff_node).initImage(
                ContextCompat.getDrawable(mView.context, R.drawable.ralbetia_ic_node_dropoff)!!
        )
    }
}
