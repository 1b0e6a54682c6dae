package io.ralbetia.managers.parameters

import io.ralbetia.Ralbetia
import io.ralbetia.interfaces.TerritoryListenerDelegate
import io.ralbetia.models.backend.parameters.PServerParameters
import io.ralbetia.models.backend.parameters.PTerritoryParameters
import io.ralbetia.models.frontend.TerritoryListenerGroup
import io.ralbetia.utils.hasMultipleItems
import io.ralbetia.utils.unWrapNullable

/**
 * Holds server and territory parameters for the whole app. init() must run before fetch() or
 * territory selection, because storage is lateinit and throws when read before it is set.
 */
object ParametersManager {

    /**
     * Server parameters
     */
    var serverParameters = PServerParameters()
        private set

    /**
     * Territories parameters, an account CAN have many territories
     */
    var territoryParameters = arrayListOf<PTerritoryParameters>()
        private set

    /**
     * Current territory selected parameters, when user select a territory,
     * this one is set.
     */
    var currentTerritoryParams = PTerritoryParameters()
        private set

    /**
     * Territories param listener
     */
    private val territoryListener = TerritoryListenerGroup()

    /**
     * TAG
     */
    private val TAG = ParametersManager::class.java.simpleName

    /**
     * Storage management
     */
    internal lateinit var storage: ParametersDelegate

    /**
     * Defined if there are multiple territories
     */
    val isMultiTerritory: Boolean get() = territoryParameters.hasMultipleItems()

    /**
     * Defined if the current territory access feature is set
     */
    val isAccessEnabled: Boolean get() = currentTerritoryParams.extras?.access?.isEnable.unWrapNullable()

    /**
     * Defined if we must display the territory selection activity.
     */
    fun hasToSetCurrentTerritory(): Boolean = isMultiTerritory && currentTerritoryParams.isTerritoryKeyNull

    /**
     * Get current territory serviceInfo param
     */
    val currentTerritoryInfoServiceParam: String?
        get() {
            // A null or empty URL both come back as null, so callers need only one check.
            val info = currentTerritoryParams.zoneInfos.serviceInfoURL
            if (info != null && info.isNotEmpty()) return info
            return null
        }

    /**
     * Get current territory zoneInfo param
     */
    val currentTerritoryInfoZoneParam: String?
        get() {
            val info = currentTerritoryParams.zoneInfos.zoneInfoURL
            if (info != null && info.isNotEmpty()) return info
            return null
        }

    /**
     * Defined if payment is enabled
     */
    val isPaymentEnabled: Boolean get() = currentTerritoryParams.paymentFeatures.isEnable

    /**
     * Get credit param
     */
    val currentTerritoryCreditParam: PServerParameters.Feature get() = currentTerritoryParams.paymentFeatures.credit

    /**
     * Get credit card param
     */
    val currentTerritoryCreditCardParam: PServerParameters.Feature
        get() = currentTerritoryParams.paymentFeatures.creditCard

    /**
     * Get on board param
     */
    val currentTerritoryOnBoardParam: PTerritoryParameters.OnBoard get() = currentTerritoryParams.paymentFeatures.onBoard

    fun init(storage: ParametersDelegate) {
        this.storage = storage
    }

    fun clearCurrentTerritoryParams() {
        currentTerritoryParams = PTerritoryParameters()
    }

    fun setCurrentTerritoryParams(territoryKey: String?) {
        // A null key leaves the current territory unchanged. The key may match either territoryKey
        // or areaName.
        territoryKey?.run {
            territoryParameters
                .filter { it.territoryKey == this || it.geography.areaName == this }
                .forEach {

                    currentTerritoryParams = it
                    storage.saveCurrentTerritoryParameters(it)

                    // This runs after currentTerritoryParams is assigned, so setZone gets the new
                    // territory's default coordinates. Listeners are notified last, once storage
                    // and zone are updated.
                    Ralbetia.googleAPI.setZone(currentTerritoryParams.geography.defaultLat, currentTerritoryParams.geography.defaultLng)
                    territoryListener.onTerritoryChange(it.geography.areaName, it)

                    // Returns from setCurrentTerritoryParams itself, so only the first matching
                    // territory is applied.
                    return
                }
        }
    }

    fun fetch(
        restrictedTerritoryKey: String? = null,
        success: (server: PServerParameters, territories: ArrayList<PTerritoryParameters>) -> Unit,
        failure: (error: String, code: Int) -> Unit
    ) {
        // The steps keep this order: the list is replaced, then restricted, then auto-selection
        // runs on the restricted list. With a restricted key only one territory is left, so it
        // becomes current. The success callback still gets the full territoriesParams list.
        Ralbetia.api.getParameters(success = { regionalParams, territoriesParams ->

            // Save all params
            storage.saveParameters(regionalParams)

            // Set server params
            setAppParameters(regionalParams)
            setTerritoryParameters(territoriesParams)

            // If necessary restrict params to one territory
            restrictedTerritoryKey?.apply {
                restrictToTerritoryParams(this)
            }

            // Automatically set the current territory if there is only one territory
            autoSetTerritoryParamsIfSingle()

            // Fetch is over
            success(regionalParams, territoriesParams)
        },
            failure = { error, code -> failure(error, code) })
    }

    fun setTerritoryParameters(territoryParams: ArrayList<PTerritoryParameters>) {
        // The previous list object is emptied before it is replaced, so any held reference to it
        // ends up empty.
        territoryParameters.clear()
        territoryParameters = territoryParams
    }

    /**
     * Allow usesr to add listener for territory parameters update
     * @see   addSubscriber
     */
    fun addTerritorySubscriber(vararg subscribers: TerritoryListenerDelegate) {
        subscribers.forEach { territoryListener.addSubscriber(it) }
    }

    /**
     * Allow usesr to remove listeners
     * @see   removeSubscriber
     */
    fun removeTerritorySubscriber(vararg subscribers: TerritoryListenerDelegate) {
        subscribers.forEach { territoryListener.removeSubscriber(it) }
    }

    /**
     * Set server parameters
     */
    internal fun setAppParameters(param: PServerParameters) {
        serverParameters = param
    }

    /**
     * Set current territory parameters if there is only one territory
     */
    internal fun autoSetTerritoryParamsIfSingle() {
        // Covers the single-territory case; an empty list selects nothing.
        if (territoryParameters.size == 1)
            setCurrentTerritoryParams(territoryParameters.first().territoryKey)
    }

    /**
     * Matches territoryKey only, not areaName, and keeps the first match. Throws
     * NoSuchElementException when no territory has this key.
     */
    internal fun restrictToTerritoryParams(forKey: String) {
        territoryParameters =
            arrayListOf(territoryParameters.filter { it.territoryKey == forKey }.first())
    }
}
