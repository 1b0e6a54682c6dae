/*
 * Callbacks the propositions slider sends when a proposition becomes current or is validated.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import io.ralbetia.models.backend.PProposition

interface PropositionsSliderDelegate {
    fun propositionSelected(proposition: PProposition)
    fun propositionValidated(proposition: PProposition)
}
