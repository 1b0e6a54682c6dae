/*
 * Stateless extensions and helpers shared by the app: showing, fading, enabling and styling views,
 * number picker setup, and conversions for nullable values, prices, minutes, strings, JSON and
 * colours. Each works on its receiver or arguments only.
 */
package io.ralbetia.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox.Companion.transformPercentageTo255
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.NumberPicker
import android.widget.TextView
import org.json.JSONObject
import java.text.Normalizer
import java.util.Locale
import kotlin.math.roundToInt

//############################################// Views

fun Drawable.show() {
    // Drawable alpha runs 0 to 255, so 255 is fully opaque and hide's 0 is invisible.
    alpha = 255
}

fun Drawable.hide() {
    alpha = 0
}

fun View.enable() {
    isEnabled = true
    alpha = 1f
}

fun View.disable() {
    isEnabled = false
    // Half alpha marks the view as unavailable; enable brings it back to 1.
    alpha = 0.5f
}

fun View.fadeShow() {
    // Alpha drops to 0 before show so the view does not flash at full opacity before the 250 ms
    // fade.
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(250).start()
}

fun View.fadeRemove() {
    // remove runs only if the fade ends normally; cancelling the animation leaves the view in
    // place.
    animate().alpha(0f).setDuration(250).withEndAction { remove() }.start()
}

fun View.setMaxOpacity() {
    alpha = 1f
}

/**
 * The tag set in the layout, as a String ("" when none), e.g. for analytics.
 */
fun View.stringTag(): String = tag?.toString() ?: ""

/**
 * Acts only when layoutParams are MarginLayoutParams; omitted sides become 0, not their old
 * values.
 */
fun View.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        // Reassigning layoutParams requests a layout so the new margins apply.
        layoutParams = it
    }
}

/**
 * Rounds the top corners only (the outline reaches below the bottom edge).
 */
fun View.setTopCornerRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The rect runs radius pixels past the bottom, so the bottom corners fall outside the
            // clip and stay square: radius 16 on a 100 px tall view gives a rect down to 116.
            outline.setRoundRect(0, 0, view.width, view.height + radius.toInt(), radius)
        }
    }
    // Without clipping, the outline would shape only the shadow.
    clipToOutline = true
}

fun TextView.setBoldText() {
    setTypeface(typeface, Typeface.BOLD)
}

fun TextView.setUpperBoldText() {
    // toString drops any spans, so only plain upper-case text remains.
    text = text.toString().toUpperCase(Locale.getDefault())
    setBoldText()
}

fun TextView.setDefaultStyle() {
    typeface = Typeface.create(typeface, Typeface.NORMAL)
}

fun setRange(picker: NumberPicker, min: Int, max: Int) {
    picker.minValue = min
    picker.maxValue = max
}

fun format2Digits(picker: NumberPicker) {
    // Pads single digits with a zero: 5 shows as 05.
    picker.setFormatter { String.format(Locale.getDefault(), "%02d", it) }
}

//############################################// Values

fun Collection<*>.hasMultipleItems(): Boolean = size > 1

fun Boolean?.unWrapNullable(): Boolean = this ?: false

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun String.isEmail(): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun Float?.isEqualToZero(): Boolean = this == null || this == 0f

/**
 * An amount in cents: 12.5 gives 1250.
 */
fun Double.formatPriceWithCents(): Int = (this * 100).roundToInt()

/**
 * 12 gives 1200.
 */
fun Int.formatPriceWithCents(): Int = this * 100

/**
 * Minutes to whole hours.
 */
fun Int.getHours(): Int = this / 60

/**
 * The minutes left over once whole hours are taken out.
 */
fun getMinuteLeftFromHours(minutes: Int): Int = minutes % 60

/**
 * The last chunk is shorter when the length isn't a multiple of size: "abcde" by 2 gives ab, cd,
 * e.
 */
fun String.splitEach(size: Int): List<String> = chunked(size)

fun upperCaseFirstLetter(text: String?): String = text?.capitalize(Locale.getDefault()) ?: ""

/**
 * The string resource whose name is key; key itself when there is none.
 */
fun getString(context: Context, key: String): String {
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    // getIdentifier returns 0 when no string resource has that name.
    return if (id != 0) context.getString(id) else key
}

/**
 * isNull is true for a missing key or a JSON null; either gives null.
 */
fun getOptionnalString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.optString(key)

/**
 * Whether text contains query, optionally ignoring case and accents.
 */
fun contains(text: String?, query: String, ignoreCase: Boolean, ignoreAccents: Boolean): Boolean {
    text ?: return false
    // NFD splits é into e plus a combining mark, which \p{M} then removes.
    fun normalize(s: String) = if (ignoreAccents) Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "") else s
    // An empty query matches any non-null text.
    return normalize(text).contains(normalize(query), ignoreCase)
}

/**
 * 1 - value/max: 0 at max, 1 at 0.
 */
fun mirrorValue(value: Float, max: Int): Float = if (max == 0) 0f else 1f - value / max

fun transformPercentageTo255(value: Float, maxValue: Int): Float = value.transformPercentageTo255(maxValue)

/**
 * color with its alpha set to transparency (0 transparent .. 1 opaque).
 */
fun addTransparency(color: Int, transparency: Float): Int =
        Color.argb((transparency.coerceIn(0f, 1f) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
