/*
 * Callback for the location picked in an autocomplete list.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import io.ralbetia.services.LocationPosition

interface AutocompleteDelegate {
    fun itemSelected(location: LocationPosition)
}
