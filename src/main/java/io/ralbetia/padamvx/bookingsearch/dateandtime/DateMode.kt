/*
 * A date choice: its view, name, request type, time restriction and the chosen date.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.view.View
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import java.util.Date

interface DateMode {
    val view: View
    val name: String
    val requestType: RequestType
    val timeRestrictionType: TimeRestrictionType
    val date: Date
}
