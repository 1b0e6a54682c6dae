/*
 * Keeps a short history of chosen locations in app storage as a JSON array, oldest first.
 * saveSuggestion skips geolocation positions, removes an identical stored entry, appends the new
 * one and trims the array to five. getStoredSuggestions rebuilds the entries as nodes or positions
 * and tags them all as history.
 */
package io.ralbetia.padamvx.managers

import io.ralbetia.models.backend.PNode
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.App
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.getOptionnalString
import org.json.JSONArray

class LocationHistoryManager {

    companion object {
        private val MAX_SUGGESTION_HISTORY_ITEMS = 5

        fun saveSuggestion(suggestion: LocationPosition) {
            // Geolocation positions are not stored.
            if (suggestion.type != PositionType.GEOLOCATION) {
                val suggestionsJsonArray = App.ralbetiaStorage.storedSuggestions
                if (suggestionsJsonArray != null) {
                    var i = 0
                    // Only the first matching entry is removed because the loop stops there, so
                    // saving a suggestion again moves it to the end instead of duplicating it.
                    while (i < suggestionsJsonArray.length()) {
                        // Suggestions are compared through their JSON strings.
                        val jsonObject = suggestionsJsonArray.getJSONObject(i)
                        if (suggestion.json.toString() == jsonObject.toString()) {
                            // Removing duplicates
                            suggestionsJsonArray.remove(i)
                            break
                        }
                        i++
                    }

                    // The newest suggestion goes last, so removing index 0 drops the oldest; for
                    // example, five stored plus one new unique entry gives six, and one removal
                    // brings it back to five.
                    suggestionsJsonArray.put(suggestion.json)

                    // Checking max value
                    if (suggestionsJsonArray.length() > MAX_SUGGESTION_HISTORY_ITEMS) {
                        // Removing first item
                        suggestionsJsonArray.remove(0)
                    }
                    App.ralbetiaStorage.saveSuggestions(suggestionsJsonArray.toString())
                } else {
                    createSuggestionList(suggestion)
                }
            }
        }

        fun getStoredSuggestions(): ArrayList<LocationPosition>? {
            val suggestionsJsonArray = App.ralbetiaStorage.storedSuggestions
            if (suggestionsJsonArray != null) {
                val suggestions = ArrayList<LocationPosition>()
                for (i in 0 until suggestionsJsonArray.length()) {
                    val jsonObject = suggestionsJsonArray.getJSONObject(i)
                    // Entries without position_type are skipped; an unknown name makes
                    // PositionType.valueOf throw IllegalArgumentException.
                    val type = getOptionnalString(jsonObject, "position_type")
                    type?.let {
                        val positionType = PositionType.valueOf(it)

                        val suggestion: LocationPosition
                        when(positionType){
                            PositionType.NODE   ->  suggestion = PNode(jsonObject)
                            PositionType.GOOGLE,
                            PositionType.HISTORY,
                            PositionType.GEOLOCATION,
                            PositionType.MAP,
                            PositionType.FAVORITE   ->  suggestion = PPosition(jsonObject)
                        }
                        // Every loaded entry is retagged HISTORY whatever type it was saved with,
                        // so the saved type only chooses between PNode and PPosition.
                        suggestion.type = PositionType.HISTORY

                        suggestions.add(suggestion)
                    }
                }
                // An empty stored array gives an empty list; null is returned only when nothing is
                // stored.
                return suggestions
            }
            return null
        }

        fun clearSuggestionHistory(){
            App.ralbetiaStorage.clearSuggestions()
        }

        /**
         * Create a new json array for suggestions storage when it doesn't exist yet.
         */
        private fun createSuggestionList(suggestion: LocationPosition) {
            val suggestionsJsonArray = JSONArray()
            suggestionsJsonArray.put(suggestion.json)
            App.ralbetiaStorage.saveSuggestions(suggestionsJsonArray.toString())
        }
    }
}
