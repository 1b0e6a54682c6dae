/*
 * Forwards verbose messages to Android's Log under the given tag.
 */
package io.ralbetia.managers.log

import android.util.Log

object Logger {
    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
