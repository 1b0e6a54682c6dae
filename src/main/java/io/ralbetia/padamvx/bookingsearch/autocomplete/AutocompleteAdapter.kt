/*
 * Builds the list of place suggestions for a search field from four sources (saved favorites,
 * location history, node search and Google autocomplete) and shows them in a RecyclerView.
 * getSuggestion starts all four lookups. Each lookup replaces its own result list and then calls
 * refresh. refresh rebuilds the shared suggestionsList from all four lists on the UI thread, so
 * the screen updates as each source answers.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.LocationHistoryManager
import io.ralbetia.services.LocationPosition
import io.ralbetia.utils.contains

/**
 * suggestionsList comes from the caller and is cleared and refilled in place, so the caller's
 * reference always shows what is on screen.
 */
class AutocompleteAdapter(private val context: Activity,
                          private val listener: AutocompleteDelegate,
                          private val suggestionsList: ArrayList<LocationPosition>
) : RecyclerView.Adapter<AutocompleteItemVH>() {
    //---- Properties ----//
    private var nodePredictionList: ArrayList<PNode> = arrayListOf()
    /**
     * Each source list is replaced, not merged, when its lookup ends, and it keeps its last value
     * until then. A refresh from a fast source can therefore show slower sources' results from an
     * earlier input.
     */
    private var googlePredictionList: ArrayList<PPosition> = arrayListOf()
    private var historyPredictionList: ArrayList<LocationPosition> = arrayListOf()
    private var favoritesPredictionList: ArrayList<PPosition> = arrayListOf()
    //---- Methods ----//
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteItemVH {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_autocomplete_suggestion, parent, false)

        return AutocompleteItemVH(view, listener)
    }
    override fun getItemCount(): Int = suggestionsList.size
    override fun onBindViewHolder(holder: AutocompleteItemVH, position: Int) {
        val suggestion: LocationPosition = suggestionsList[position]
        holder.bindView(suggestion)
    }

    /**
     * Get Favorites, Google, Node and History Suggestion.
     * @param input : User input search.
     */
    fun getSuggestion(input: String) {
        // Input under three non-blank characters starts no lookup and leaves the current
        // suggestions as they are; for example, " ab " trims to length 2 and returns here.
        if (input.trim().length < 3) { return }

        // The order of these calls does not set the display order; refresh always places
        // favorites, then history, nodes and Google.
        this.getFavoriteSuggestion(input) { refresh() }
        this.getGoogleSuggestion(input) { refresh() }
        this.getNodeSuggestion(input) { refresh() }
        this.getHistorySuggestion(input) { refresh() }
    }

    /**
     * Method erase all suggestions.
     */
    fun clearSuggestions() {
        // Only the displayed list is emptied; the four source lists remain, so the next refresh
        // shows their old contents again.
        suggestionsList.clear()
        this.notifyDataSetChanged()
    }
    //---- Request Suggestions ----//
    private fun getFavoriteSuggestion(input: String,
                                      completion: () -> Unit) {
        favoritesPredictionList.clear()
        Ralbetia.userFavorites.home?.let {
            favoritesPredictionList.add(it)
        }
        Ralbetia.userFavorites.office?.let {
            favoritesPredictionList.add(it)
        }

        // Favorites are rebuilt from home and office on every call, giving at most two entries.
        // They are filtered by address but not capped at five.
        favoritesPredictionList = ArrayList(
                this.favoritesPredictionList.filter {
            contains(it.address, input, true, true)
        })

        completion()

    }

    private fun getGoogleSuggestion(input: String, completion: () -> Unit) {

        // On success only the first five predictions are kept; on failure the Google list is
        // emptied so that stale results from an earlier input are not shown.
        Ralbetia.googleAPI.performAutocomplete(input, { predictions ->
            this.googlePredictionList = ArrayList(predictions.take(5))
            completion()

        }, {
            this.googlePredictionList = ArrayList()
            completion()
        })

    }

    private fun getNodeSuggestion(input: String, completion: () -> Unit) {
        // The SDK names the callbacks success/failure.
        Ralbetia.api.searchNodes(keyword = input,
           success = {nodes ->
                this.nodePredictionList = ArrayList(nodes.take(5))
                completion()
            },
            failure = {_, _ ->
                this.nodePredictionList = ArrayList()
                completion()
            })
    }

    private fun getHistorySuggestion(input: String, completion: () -> Unit) {
        // When no stored history exists, completion is not called and the history list keeps its
        // previous contents. Filtering by name happens before the cap of five, so matches further
        // down can still appear.
        LocationHistoryManager.getStoredSuggestions()?.let { historySuggestion ->
            this.historyPredictionList = ArrayList(
                    historySuggestion.filter { contains(it.name, input, true, true) }
            .take(5))
            completion()
        }
    }

    private fun refresh() {
        // Callbacks may run off the main thread: the list on screen is changed and notified on the
        // UI thread only.
        this.context.runOnUiThread {
            // Clearing first keeps one entry per result; without it each refresh would append
            // duplicates.
            suggestionsList.clear()
            suggestionsList.addAll(this.favoritesPredictionList)
            suggestionsList.addAll(this.historyPredictionList)
            suggestionsList.addAll(this.nodePredictionList)
            suggestionsList.addAll(this.googlePredictionList)
            notifyDataSetChanged()
        }
    }
}
