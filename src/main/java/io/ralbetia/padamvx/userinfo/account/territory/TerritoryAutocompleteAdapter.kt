/*
 * Backs a RecyclerView of territories that the user narrows by typing and then picks one from. The
 * territory in ParametersManager's current parameters is dropped from every list it builds,
 * through parseTerritoryList. getFilter matches the input against territoryList and hands the
 * matches to publishResults. publishResults tells the delegate whether anything was found and
 * replaces shownTerritories through refresh. selectItem moves the picked territory out of
 * shownTerritories into itemSelected and returns the previous pick to the list.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.padamvx.R

class TerritoryAutocompleteAdapter(private val territoryList : ArrayList<PTerritoryParameters>?,
                                   private val context: Context,
                                   private val listener: TerritorySelectionDelegate,
                                   private var itemSelected : PTerritoryParameters? = null)
    : RecyclerView.Adapter<TerritoryViewHolder>(), Filterable {

    /**
     * The rows on screen; assigned only when territoryList is non-null, and later changed in place
     * by refresh and selectItem.
     */
    private lateinit var shownTerritories : ArrayList<PTerritoryParameters>
    private lateinit var rawTerritoryList : ArrayList<PTerritoryParameters>
    /**
     * Every holder passed to onBindViewHolder, kept so deselectAll can clear their selected state.
     */
    private var viewList : ArrayList<TerritoryViewHolder> = arrayListOf()

    init {
        territoryList?.let {
            // A copy, so later edits to shownTerritories never touch the caller's list.
            rawTerritoryList = ArrayList(it)
            // Filtered here so the first display already lacks the current territory.
            shownTerritories = parseTerritoryList(rawTerritoryList)
        }
    }

    /**********
     ** RLVA **
     **********/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TerritoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_territory, parent, false)
        return TerritoryViewHolder(view, listener)
    }

    override fun getItemCount(): Int = shownTerritories.size

    override fun onBindViewHolder(holder: TerritoryViewHolder, position: Int) {
        if (shownTerritories.size != 0) {
            // isSelected is reset because a recycled holder may still carry the highlight of a row
            // it showed before.
            holder.bindView(shownTerritories[position].geography.areaName, shownTerritories[position].territoryKey)
            holder.view.isSelected = false
        }
        viewList.add(holder)
    }

    /***************
     ** FILTERING **
     ***************/

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val input = constraint.toString()
                // Empty input lists every territory except the current one. Otherwise matching is
                // a case-insensitive prefix test: input "no" keeps an area named "North" and also
                // one tagged "Nordic".
                val resultList: ArrayList<PTerritoryParameters> =
                    if (input.isEmpty())  ArrayList<PTerritoryParameters>().apply { this.clear(); this.addAll(parseTerritoryList(territoryList)) }
                    else {
                        // Match on the area name first, then on any of the territory tags
                        val foundList: ArrayList<PTerritoryParameters> = arrayListOf()
                        for (territoryParameters : PTerritoryParameters in parseTerritoryList(territoryList)) {
                            if (
                                territoryParameters.geography.areaName.toLowerCase().startsWith(input.toLowerCase()) ||
                                territoryParameters.territoryTags.any { s -> s.toLowerCase().startsWith(input.toLowerCase()) }
                            ) foundList.add(territoryParameters)
                        }
                        foundList
                    }
                val filterResults = FilterResults()
                filterResults.values = resultList
                filterResults.count = resultList.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Filter runs performFiltering off the UI thread and this method on it, so the
                // adapter's list is only changed here.
                if (results!!.count == 0) listener.noItemFound()
                else listener.itemsFounds()
                refresh(results.values as ArrayList<PTerritoryParameters>)
            }

        }
    }

    /**************
     ** UTILS ***
     **************/

    fun parseTerritoryList(allTeritories: ArrayList<PTerritoryParameters>?) : ArrayList<PTerritoryParameters> {
        // Compared by area name, so any territory sharing the current one's name is dropped too; a
        // null list gives an empty result.
        val currentTerritoryName = ParametersManager.currentTerritoryParams.geography.areaName
        val parsedTerritories = arrayListOf<PTerritoryParameters>()
        allTeritories?.forEach { if (it.geography.areaName != currentTerritoryName) parsedTerritories.add(it) }
        return parsedTerritories
    }

    fun refresh(results: ArrayList<PTerritoryParameters>) {
        // shownTerritories is updated in place. results is always a fresh list from
        // performFiltering, so clearing first loses nothing.
        shownTerritories.clear()
        shownTerritories.addAll(results)
        notifyDataSetChanged()
    }

    fun selectItem(selectedItemIndex: Int) {
        // The previous pick goes back at the end before the index is read, so earlier indices stay
        // valid. Example: [A,C] with B picked, select 0 → [C,B], A picked. A filter may already
        // have put it back in the list, and then it is not added twice.
        itemSelected?.let { if (!shownTerritories.contains(it)) shownTerritories.add(it) }
        itemSelected = shownTerritories[selectedItemIndex]
        shownTerritories.removeAt(selectedItemIndex)
        notifyDataSetChanged()
    }

    /**
     * Clears the highlight on all remembered holders except the one whose adapterPosition equals
     * selectedItem, which keeps the state its click gave it.
     */
    fun deselectAll(selectedItem: Int) {
        for (holder : TerritoryViewHolder in viewList) {
            if (holder.adapterPosition != selectedItem) holder.view.isSelected = false
        }
    }
}
