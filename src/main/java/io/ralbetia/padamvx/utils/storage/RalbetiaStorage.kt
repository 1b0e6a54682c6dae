package io.ralbetia.padamvx.utils.storage

import android.content.Context
import io.ralbetia.managers.parameters.ParametersDelegate
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import org.json.JSONArray

/**
 * The app's own stored data (App.ralbetiaStorage), in SharedPreferences: address history, marketing
 * events received and the ids of those already shown, map settings, parameters, debug tunnel choice.
 */
class RalbetiaStorage(context: Context) : ParametersDelegate {

    private val prefs = context.getSharedPreferences("padamvx_storage", Context.MODE_PRIVATE)

    val storedSuggestions: JSONArray?
        get() = prefs.getString(KEY_SUGGESTIONS, null)?.let { JSONArray(it) }

    fun saveSuggestions(suggestions: String) = prefs.edit().putString(KEY_SUGGESTIONS, suggestions).apply()

    fun clearSuggestions() = prefs.edit().remove(KEY_SUGGESTIONS).apply()

    /** Ids of the marketing events whose banner was shown; null until one is. */
    val alreadyShownNotifications: ArrayList<Int>?
        get() = prefs.getString(KEY_SHOWN_EVENTS, null)?.let { text ->
            val array = JSONArray(text)
            ArrayList((0 until array.length()).map { array.getInt(it) })
        }

    fun saveShownMarketingEvent(id: Int) {
        val ids = alreadyShownNotifications ?: arrayListOf()
        if (!ids.contains(id)) ids.add(id)
        prefs.edit().putString(KEY_SHOWN_EVENTS, JSONArray(ids).toString()).apply()
    }

    /** The last events received; kept apart from the shown ids. */
    fun saveShownMarketingEvents(events: ArrayList<PMarketingEvent>) {
        prefs.edit().putString(KEY_EVENTS, JSONArray(events.map { it.json }).toString()).apply()
    }

    fun getUserMapSettingsNodeDisplay(): Boolean = prefs.getBoolean(KEY_MAP_NODE_DISPLAY, true)

    fun saveMapSettingNodeDisplay(display: Boolean) = prefs.edit().putBoolean(KEY_MAP_NODE_DISPLAY, display).apply()

    /** Debug builds: true = pay ride, false = free ride, null = as the server says. */
    var debugPaymentTunnel: Boolean?
        get() = if (prefs.contains(KEY_DEBUG_TUNNEL)) prefs.getBoolean(KEY_DEBUG_TUNNEL, false) else null
        set(value) {
            if (value == null) prefs.edit().remove(KEY_DEBUG_TUNNEL).apply()
            else prefs.edit().putBoolean(KEY_DEBUG_TUNNEL, value).apply()
        }

    override fun saveParameters(parameters: PServerParameters) =
        prefs.edit().putString(KEY_SERVER_PARAMETERS, parameters.json.toString()).apply()

    override fun saveCurrentTerritoryParameters(parameters: PTerritoryParameters) =
        prefs.edit().putString(KEY_TERRITORY_PARAMETERS, parameters.json.toString()).apply()

    companion object {
        private const val KEY_SUGGESTIONS = "suggestions"
        private const val KEY_SHOWN_EVENTS = "shown_marketing_events"
        private const val KEY_EVENTS = "marketing_events"
        private const val KEY_MAP_NODE_DISPLAY = "map_node_display"
        private const val KEY_DEBUG_TUNNEL = "debug_payment_tunnel"
        private const val KEY_SERVER_PARAMETERS = "server_parameters"
        private const val KEY_TERRITORY_PARAMETERS = "territory_parameters"
    }
}
