/*
 * Told by PBookingSearchService after each search change and when propositions arrive.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PProposition

interface PBookingSearchServiceDelegate {
    fun didUpdateSearch(search: PBookingSearchService.Search)
    fun didReceivePropositions(propositions: List<PProposition>)
}
