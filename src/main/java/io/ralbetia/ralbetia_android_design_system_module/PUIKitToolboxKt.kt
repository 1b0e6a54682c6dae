package io.ralbetia.ralbetia_android_design_system_module

import android.text.Editable
import android.view.View

/**
 * Show view
 */
fun View.show() {
     // Undoes both hide() and remove(), so the view takes its space in the layout again.
     visibility = View.VISIBLE
}

/**
 * Hide view but doesn't change ui consistence (view doesn't disappear, it still takes his place and stay at the same position)
 */
fun View.hide() {
     visibility = View.INVISIBLE

}

/**
 * Hide view to make other not be at same place
 */
fun View.remove() {
     visibility = View.GONE

}

fun Editable?.isEmpty(): Boolean {
     // Cast so the CharSequence check is used instead of this extension; no text counts as empty
     return (this as CharSequence?)?.isEmpty() ?: true

}
