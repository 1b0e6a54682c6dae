/*
 * Inflates a checkbox row for a form item and binds its checked state to a mutable Boolean
 * property. Construction fills the condition text, shows or removes the extra link, then binds
 * `item.booleanValue`, so both that and `checkboxCondition` must be non-null or construction
 * throws. Clicking either the box or its text writes the new state into the bound property and
 * then notifies the `FormularDelegate`. Calling `setReference` again rebinds the row to another
 * property.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLink
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag
import kotlin.reflect.KMutableProperty0

class CheckboxView(
        private val context: Context,
        parent: ViewGroup,
        private val item: FormularItem,
        private var listener: FormularDelegate
) {
    private var referenceValue: KMutableProperty0<Boolean>? = null
    /**
     * Inflated with attachToRoot false, so the caller must add this view to a parent itself.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_checkbox, parent, false)

    init {
        initView()
    }

    private fun initView() {
        initCheckBoxText()
        initCheckBoxAdditionalInfoLink()

        setReference(item.booleanValue!!)
    }

    private fun initCheckBoxText() {
        view.findViewById<TextView>(R.id.tv_checkbox_condition).text = item.checkboxCondition!!.checkboxText
    }

    private fun initCheckBoxAdditionalInfoLink() {
        // The link stays visible only when a URL is present; any other case removes it from the
        // row.
        if (item.checkboxCondition?.additionalLinkUrl != null){
            showAdditionalLink(item.checkboxCondition!!.additionalLinkUrl!!)
        } else {
            hideAdditionalLink()
        }
    }

    private fun showAdditionalLink(url: String) {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).show()

        initAdditionalLinkText()
        manageOnClickAdditionalLink(url)
    }

    private fun initAdditionalLinkText() {
        // When the form gives no link text, the label falls back to the "know more" string
        // resource.
        val textLink: String = item.checkboxCondition?.additionalLinkText
                ?: context.getString(R.string.ACTION_KNOWMORE)
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).text = textLink
    }

    private fun manageOnClickAdditionalLink(url: String) {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).setOnClickListener {
            Toolbox.startIntentBrowser(context, url)
        }
    }

    private fun hideAdditionalLink() {
        view.findViewById<PUITextviewLink>(R.id.tv_checkbox_link).remove()
    }

    private fun manageOnClickCheckBox() {
        view.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnClickListener {
            // By the time this listener runs the checkbox has already toggled itself, so the
            // property receives the new state.
            referenceValue?.set(view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
            listener.formularElementValueDidChange()
        }
    }

    private fun manageOnClickCheckBoxText() {
        view.findViewById<TextView>(R.id.tv_checkbox_condition).setOnClickListener {

            val checkboxText = item.checkboxCondition!!.checkboxText
            // The extra click event is reported only when the row text is the personal-data
            // agreement string, formatted with whichever brand name the form gave it.
            val compareText = context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT).split("%s")
            // Splitting a format such as "A%sB" gives ["A", "B"], so any text starting with A and
            // ending with B matches whatever was substituted. A format without %s splits to one
            // element, so the text must then equal it exactly.
            if (checkboxText.startsWith(compareText.first()) && checkboxText.endsWith(compareText.last())) {
                it.tag = context.getString(R.string.CHECK_OPTION_MARKET)
                listener.formularElementClicked(it.stringTag())
            }

            // The text is a separate view, so its click must toggle the box by hand before copying
            // the state to the property.
            view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = !view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
            referenceValue?.set(view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
            listener.formularElementValueDidChange()
        }
    }

    /**
     * `setOnClickListener` replaces any earlier listener, so calling this repeatedly rebinds the
     * row without stacking callbacks.
     */
    fun setReference(referenceValue: KMutableProperty0<Boolean>) {

        this.referenceValue = referenceValue
        setChecked(referenceValue.get())
        manageOnClickCheckBox()
        manageOnClickCheckBoxText()
    }

    /**
     * Only changes the widget; the bound property and the delegate are left untouched.
     */
    fun setChecked(checked: Boolean) {
        view.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = checked
    }
}
