/*
 * Resolves a color resource id to a color int through ContextCompat, and applies that resolved
 * color to a TextView's text.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime

import android.content.Context
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(context.getColorCompat(color))
