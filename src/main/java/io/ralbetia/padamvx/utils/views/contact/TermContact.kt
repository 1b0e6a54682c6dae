/*
 * A terms row's title and tag, plus the listener for its taps.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.view.View

class TermContact(val title: String, val tag: String?)

interface TermContactDelegate {
    fun onClickView(view: View)
}
