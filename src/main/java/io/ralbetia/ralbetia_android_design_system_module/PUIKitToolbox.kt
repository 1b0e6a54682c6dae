/*
 * Shared UI helpers for the design-system widgets: drawable tinting, a centred toast, a custom
 * two-button dialog, an alpha-scaling extension, and View visibility shortcuts. The button classes
 * use `tint` to colour icons and `transformPercentageTo255` to turn XML opacity into drawable
 * alpha. The companion members keep no state; every call works only on the context and drawables
 * passed to it.
 */
package io.ralbetia.ralbetia_android_design_system_module

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPopupTitle

class PUIKitToolbox {

    companion object {
        /**
         * The two tint overloads without a flag always mutate before tinting.
         */
        fun tint(context: Context, @DrawableRes drawableId: Int, @ColorRes colorId: Int): Drawable {
            return tint(context, drawableId, colorId, true)
        }

        fun tint(context: Context, drawable: Drawable, @ColorRes colorId: Int): Drawable {
            return tint(context, drawable, colorId, true)
        }

        /**
         * Loads the drawable from resources and tints it through its compat wrapper. `apply`
         * returns the loaded drawable, not the wrapper. If the resource lookup yields null, `!!`
         * throws NullPointerException.
         */
        fun tint(context: Context, @DrawableRes drawableId: Int, @ColorRes colorId: Int, mutateColor: Boolean): Drawable {
            return ContextCompat.getDrawable(context, drawableId)?.apply {
                var wrappedDrawable = DrawableCompat.wrap(this)
                // Mutating gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource.
                if (mutateColor) wrappedDrawable = wrappedDrawable.mutate()
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorId))
            }!!
        }

        /**
         * Same steps as the resource overload, but on a drawable the caller already holds; the
         * same instance is tinted in place and returned.
         */
        fun tint(context: Context, drawable: Drawable, @ColorRes colorId: Int, mutateColor: Boolean): Drawable {
            drawable.apply {
                var wrappedDrawable = DrawableCompat.wrap(this)
                if (mutateColor) wrappedDrawable = wrappedDrawable.mutate()
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorId))
            }
            return drawable
        }

        /**
         * Builds a toast with a custom view from the success layout, centred and shown for the
         * long duration. The toast is tied to the application context, while the inflater uses the
         * given context and its theme.
         */
        fun showSuccessTempDialog(context: Context, successMessage: String) {
            val toast = Toast(context.applicationContext)
            val dialogView = LayoutInflater.from(context).inflate(R.layout.view_ralbetia_success_temp_dialog, null)
            val messageAlert: TextView = dialogView.findViewById(R.id.tv_success_message)
            messageAlert.text = successMessage
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.view = dialogView
            toast.show()
        }

        /**
         * Shows the custom dialog layout. The negative button is always set up. The positive
         * button is set up only when `positiveText` is non-null; otherwise it keeps the visibility
         * the layout gives it. Callbacks receive the dialog and are expected to close it
         * themselves.
         */
        fun showRalbetiaCustomDialog(
            context: Context,
            title: String,
            message: String,
            positiveText: String? = null,
            negativetext: String,
            validate: ((dialog: AlertDialog) -> Unit)? = null,
            cancel: ((dialog: AlertDialog) -> Unit)? = null
        ) {

            val builder   = AlertDialog.Builder(context)
            // The dialog is created before the view so the click listeners below can capture it.
            val dialog    = builder.create()

            val dialogView = LayoutInflater.from(context).inflate(R.layout.view_ralbetia_dialog_custom, null)
            dialogView.findViewById<PUITextviewPopupTitle>(R.id.tv_custom_dialog_title).text = title
            dialogView.findViewById<PUITextviewCardSecondary>(R.id.tv_custom_dialog_message).text = message
            dialogView.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_negative).text = negativetext
            dialogView.findViewById<PUIButtonPrimaryOutlined>(R.id.btn_negative).setOnClickListener {
                // `invoke` returns Unit, which is never null, so `dismiss` runs only when no
                // `cancel` callback was passed.
                cancel?.invoke(dialog) ?: dialog.dismiss()
            }

            positiveText?.let {
                dialogView.findViewById<PUIButtonPrimary>(R.id.btn_positive).show()
                dialogView.findViewById<PUIButtonPrimary>(R.id.btn_positive).text = positiveText
                dialogView.findViewById<PUIButtonPrimary>(R.id.btn_positive).setOnClickListener {
                    validate?.invoke(dialog) ?: dialog.dismiss()
                }
            }


            // A transparent background inset by 38 pixels on each side lets the layout's own shape
            // show and keeps it away from the screen edges.
            dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 38))
            dialog.setView(dialogView)
            dialog.show()
        }

        /**
         * Scale this Float, taken as a share of [maxValue], to the 0..255 range; if [maxValue] is 0, it always returns 0f
         * @param maxValue The limit value this Float can get
         * @return This Float scaled to 0..255
         */
        fun Float.transformPercentageTo255(maxValue: Int): Float {
            if (maxValue == 0) return 0f
            // Example: 0.5f with maxValue 1 gives 127.5f; callers truncate with toInt() to 127.
            return ((255 * this) / maxValue)
        }
    }

}

/**
 * Show view
 */
fun View.show() {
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
