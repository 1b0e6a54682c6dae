/*
 * A contact row's icon, title and tag, plus the listener for taps on its view.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.graphics.drawable.Drawable
import android.view.View

class ItemContact(val icon: Drawable?, val title: String?, val tag: String?)

interface ItemContactDelegate {
    fun onClickView(view: View)
}
