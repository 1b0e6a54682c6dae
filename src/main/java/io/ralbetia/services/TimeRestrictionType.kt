/*
 * Lists the time restriction kinds, each holding a string resource key; stringValues resolves
 * every key through getString in declaration order, departure first, then arrival.
 */
package io.ralbetia.services

import android.content.Context
import io.ralbetia.utils.getString
import java.util.ArrayList

enum class TimeRestrictionType(val value: String) {
    DEPARTURE("LABEL_TIME_RESTRICTION_DEPARTURE"),
    ARRIVAL("LABEL_TIME_RESTRICTION_ARRIVAL");

    companion object {
        fun stringValues(context: Context): ArrayList<String> {
            val values = ArrayList<String>()
            for (value in TimeRestrictionType.values()) {
                values.add(getString(context, value.value))
            }
            return values
        }
    }
}
