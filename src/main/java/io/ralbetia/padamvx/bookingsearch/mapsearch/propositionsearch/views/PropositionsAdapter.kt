/*
 * Feeds the ride propositions into a slider list and keeps every card holder it creates, so the
 * owning view can find, select or deselect cards directly instead of going through the list.
 * Because each position has its own view type, a holder stays tied to one item, and the kept list
 * holds one holder per created item.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R

class PropositionsAdapter(
        private val context: Context,
        private val listener: PropositionItemDelegate,
        private val propositions: List<PProposition>) : RecyclerView.Adapter<RidePropositionVH>() {

    /**
     * Holders in creation order. Its indexes follow creation, not necessarily adapter position,
     * and the list only grows.
     */
    private val viewHolders: ArrayList<RidePropositionVH> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RidePropositionVH {
        // Every new holder is recorded so getVH, getFirstItem and deselectAll can reach it later.
        return RidePropositionVH(LayoutInflater.from(context)
                .inflate(R.layout.item_proposition, parent, false), listener)
                .also { viewHolders.add(it) }
    }

    override fun getItemCount(): Int = propositions.size

    override fun getItemId(position: Int): Long = position.toLong()

    // Each position gets its own view type, so view holders are never recycled between items
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: RidePropositionVH, position: Int) {
        if (propositions.isNotEmpty()) {
            holder.bindView(propositions[position])
        }
    }

    fun getMaxAdapterPosition(): Int {
        // Returns -1 when no holder has been created yet; RidePropositionsView.selectProposition
        // relies on that.
        return viewHolders.lastIndex
    }

    fun getVH(position: Int): RidePropositionVH {
        return viewHolders[position]
    }

    fun getVH(proposition: PProposition): RidePropositionVH? {
        // Matches by proposition id; returns null when no created holder is bound to that
        // proposition yet.
        return viewHolders.find { it.proposition.id == proposition.id }
    }

    fun getFirstItem(): RidePropositionVH {
        // Throws NoSuchElementException if no holder exists yet.
        return viewHolders.first()
    }

    fun deselectAll(position: Int){
        viewHolders.forEach {
            // Holders at other positions only lose their selected state; the one at position is
            // left as is.
            if (it.adapterPosition != position) it.setUnselected()
        }
    }

}
