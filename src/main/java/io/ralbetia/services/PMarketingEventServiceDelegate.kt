/*
 * Gets PMarketingEventService results: the events, or a failure message.
 */
package io.ralbetia.services

import io.ralbetia.models.backend.PMarketingEvent

interface PMarketingEventServiceDelegate {
    fun onMarketingEventReceived(events: ArrayList<PMarketingEvent>)
    fun onMarketingEventFailure(error: String)
}
