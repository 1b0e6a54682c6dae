/*
 * A stateless object of UI helpers: dialogs, toasts and snackbars, soft keyboard checks, price and
 * span formatting, intents to other screens, and dp or sp conversion. The dialog helpers build
 * with AlertDialog.Builder and show at once; showLoadingDialog and showErrorDialog return the
 * shown dialog, while showSimpleCustomDialog returns nothing. Colour and drawable ids are resolved
 * against the context passed in.
 */
package io.ralbetia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import io.ralbetia.ralbetia_android_design_system_module.PUIKitToolbox
import java.text.NumberFormat
import java.util.Locale

object Toolbox {

    /**
     * A modal spinner, already shown; the caller dismisses it.
     */
    fun showLoadingDialog(context: Context): AlertDialog {
        // 24 dp in pixels at the screen's density, e.g. 72 px at density 3.
        val padding = DPtoPX(context.resources, 24).toInt()
        val progress = ProgressBar(context).apply { setPadding(padding, padding, padding, padding) }
        // Not cancelable, so back presses and outside taps leave it open until code dismisses it.
        return AlertDialog.Builder(context).setView(progress).setCancelable(false).show()
    }

    /**
     * An error message with up to three buttons: the positive one (OK, or the main action), an optional negative
     * one, and an optional "know more" one. exception (a code or a reason) is shown after the message.
     * With no button title at all, a plain OK button is shown.
     */
    fun showErrorDialog(
            context: Context,
            messageError: String,
            exception: Any? = null,
            knowMoreText: String? = null,
            afterKnowMoreAction: (() -> Unit)? = null,
            dialogPositiveTitle: String? = null,
            dialogNegativeTitle: String? = null,
            dialogNegativeListener: (() -> Unit)? = null,
            dialogPositiveListener: (() -> Unit)? = null
    ): AlertDialog? {
        // e.g. "Failed" with exception 404 reads "Failed (404)".
        val message = if (exception != null) "$messageError ($exception)" else messageError
        val builder = AlertDialog.Builder(context).setMessage(message).setCancelable(false)
        // The positive button is left out only when a negative title comes without a positive one;
        // with neither, it reads OK.
        if (dialogPositiveTitle != null || dialogNegativeTitle == null) {
            builder.setPositiveButton(dialogPositiveTitle ?: context.getString(android.R.string.ok)) { _, _ -> dialogPositiveListener?.invoke() }
        }
        dialogNegativeTitle?.let { builder.setNegativeButton(it) { _, _ -> dialogNegativeListener?.invoke() } }
        // The neutral button holds the know-more text; without that text, afterKnowMoreAction has
        // no button to trigger it.
        knowMoreText?.let { builder.setNeutralButton(it) { _, _ -> afterKnowMoreAction?.invoke() } }
        return builder.show()
    }

    fun showSimpleCustomDialog(context: Context, message: String, positiveText: String, negativeText: String, onPositive: () -> Unit) {
        // The negative button has no listener and only dismisses; this dialog stays cancelable.
        AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText) { _, _ -> onPositive() }
                .setNegativeButton(negativeText, null)
                .show()
    }

    fun tint(context: Context, @DrawableRes drawableId: Int, @ColorRes colorId: Int): Drawable = PUIKitToolbox.tint(context, drawableId, colorId)

    fun tint(context: Context, drawable: Drawable, @ColorRes colorId: Int): Drawable = PUIKitToolbox.tint(context, drawable, colorId)

    /**
     * "12.5" gives "12,50 €", "12.0" gives "12 €".
     */
    fun formatPrice(value: String, currency: String = "€"): String {
        // Non-numeric input is returned as is with the currency: "abc" gives "abc €".
        val amount = value.toDoubleOrNull() ?: return "$value $currency"
        // Locale.FRANCE fixes the comma decimal separator and French grouping, whatever the device
        // locale.
        val format = NumberFormat.getNumberInstance(Locale.FRANCE)
        // Whole amounts show no decimals; others show exactly two, rounded if needed: 12.5 gives
        // 12,50.
        format.minimumFractionDigits = if (amount % 1.0 == 0.0) 0 else 2
        format.maximumFractionDigits = 2
        return "${format.format(amount)} $currency"
    }

    fun showSuccessSnackBar(activity: Activity, message: String) {
        // Attached to the activity's content view, the root of its layout.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_LONG) {
        Toast.makeText(context, message, duration).show()
    }

    fun showShortToast(context: Context, message: String) = showToast(context, message, Toast.LENGTH_SHORT)

    fun hideSoftKeyboard(activity: Activity) {
        // Nothing to hide when no view has focus.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The keyboard is taken as open when it covers more than a quarter of the root view's screen.
     */
    fun isKeyboardOpen(root: View): Boolean {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val screenHeight = root.rootView.height
        // e.g. a 2000 px root whose visible frame ends at 1200 has 800 covered, over 500, so it
        // counts as open.
        return screenHeight - visible.bottom > screenHeight / 4
    }

    fun startIntentBrowser(context: Context, url: String) {
        // startActivity throws ActivityNotFoundException when nothing handles the URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * text with its first occurrence of part coloured (and bold when asked).
     */
    fun getSpannable(context: Context, text: String, @ColorRes colorId: Int, bold: Boolean, part: String): CharSequence {
        val spannable = SpannableString(text)
        // Only the first match is styled; no match returns the text unstyled.
        val start = text.indexOf(part)
        if (start < 0) return spannable
        val end = start + part.length
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun goToLocationPermissionSettings(context: Context) {
        // Opens this app's system details page, where the user can grant permissions.
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }

    /**
     * e.g. 10 dp is 30 px at density 3.
     */
    fun DPtoPX(resources: Resources, dp: Int): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

    /**
     * Uses the scaled density, so the user's font size setting changes the result.
     */
    fun SPToPX(resources: Resources, sp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
}
