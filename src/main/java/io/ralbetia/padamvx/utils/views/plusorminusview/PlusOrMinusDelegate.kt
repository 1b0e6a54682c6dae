package io.ralbetia.padamvx.utils.views.plusorminusview

/**
 * You should implement this
 * to set listener for appropriate callbacks from plus or minus view
 *
 */
interface PlusOrMinusDelegate {

    /**
     * Will be called when minus button clicked
     * @param newCurrentValue - current value
     * @param viewTag - custom view tag to identify the views that calls callback
     */
    fun onMinusClicked(newCurrentValue: Int, viewTag: String)

    /**
     * Will be called when plus button clicked
     * @param newCurrentValue - current value
     * @param viewTag - custom view tag to identify the views that calls callback
     */
    fun onPlusClicked(newCurrentValue: Int, viewTag: String)
}
