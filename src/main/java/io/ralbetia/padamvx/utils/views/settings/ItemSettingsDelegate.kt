package io.ralbetia.padamvx.utils.views.settings

import android.view.View

/**
 * The view carries the item's tag.
 */
interface ItemSettingsDelegate {
    fun onClickView(view: View)
}
