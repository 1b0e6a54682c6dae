/*
 * One callback taking a title and a URL string.
 */
package io.ralbetia.padamvx.map.assistancemap

interface HelpDialogDelegate {
    fun onInfoClicked(title: String, url: String)
}
