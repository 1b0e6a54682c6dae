/*
 * Builds a phone-number input from an inflated layout that pairs a CountryCodePicker with an
 * EditText, and exposes setters for its look, edit mode and value. The constructor selects the
 * default country and then configures picker and field. The field is registered with the picker,
 * so the full number, its validity and the country code are all read back from the picker. A
 * country change is reported to the FormularDelegate as an element click carrying the picker's
 * tag, and text edits are reported as value changes once a phone-number reference is bound.
 */
package io.ralbetia.padamvx.utils.phone

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.FormularDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_phone_number_form.view.*
import kotlin.reflect.KMutableProperty0

class PhoneNumberFormView(private val context: Context, parent: ViewGroup, defaultCountryCodeName: String,
                          private var listener: FormularDelegate) {
    /**
     * Inflated with attachToRoot false, so the caller must add getView() to a parent itself.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_phone_number_form, parent, false)

    /**
     * The default country is applied before the listeners are installed in initView.
     */
    init {
        setCountryCodeName(defaultCountryCodeName)
        initView()
    }

    private fun initView() {
        initCountryPicker()
        initPhoneField()

        manageValidPhoneNumberFormat()
        manageOnFocusPhoneNumberEditText()
        manageOnFocusView()
    }

    private fun setCountryCodeName(codeName: String) {
        view.picker_country_code.setDefaultCountryUsingNameCode(codeName)
        // Switches the picker to the default just set, rather than only recording it as the
        // default.
        view.picker_country_code.resetToDefaultCountry()
    }

    private fun initPhoneField() {
        setEditionMode()
        setPhoneNumberTextSize()
        setPhoneNumberTextStyle()
        showHint()
    }

    private fun initCountryPicker() {
        // This tag is the string passed to formularElementClicked when the country changes.
        view.picker_country_code.tag = context.getString(R.string.CHANGE_COUNTRY_PHONE)
        registerPicker()
        showCodeName()
        setCountryPickerTextSize()
        manageCountryPickerClick()
    }

    private fun setEditionMode(edition: Boolean = true) {
        setEditionField(edition)
        setEditionPicker(edition)
    }

    private fun setEditionField(edition: Boolean) {
        if (edition) view.edt_phone_number.enable() else view.edt_phone_number.disable()
    }

    private fun setEditionPicker(edition: Boolean) {
        view.picker_country_code.setCcpClickable(edition)
    }

    private fun registerPicker() {
        // Ties the field to the picker, which is what makes fullNumber, isValidFullNumber and the
        // validity listener reflect the typed number.
        view.picker_country_code.registerCarrierNumberEditText(view.edt_phone_number)
    }

    private fun showCodeName(show: Boolean = false) {
        view.picker_country_code.showNameCode(show)
    }

    private fun showHint(show: Boolean = true) {
        view.picker_country_code.setHintExampleNumberEnabled(show)
    }

    private fun setCountryPickerTextSize(size: Float = 14f) {
        // The picker takes pixels, so the size is converted from SP. The field's
        // setTextSize(Float) already interprets its argument as SP.
        view.picker_country_code.setTextSize(Toolbox.SPToPX(context.resources, size).toInt())
    }

    private fun setPhoneNumberTextSize(size: Float = 14f) {
        view.edt_phone_number.setTextSize(size)
    }

    private fun setPhoneNumberTextStyle() {
        view.edt_phone_number.setBoldText()
    }

    /**
     * Strips the dial code from the digits-only full number, so "33612345678" with code "33" gives
     * "612345678".
     */
    private fun getPhoneNumberWithoutCountryCode() = view.picker_country_code.fullNumber.removePrefix(view.picker_country_code.selectedCountryCode)

    private fun manageCountryPickerClick() {
        // Fires on a country change, not on a tap, and reports it as a click identified by the
        // picker's tag.
        view.picker_country_code.setOnCountryChangeListener { listener.formularElementClicked(view.picker_country_code.stringTag()) }
    }

    /**
     * Called with null from initView, and again by setIsValidReference so that the listener also
     * writes validity into the bound property.
     */
    private fun manageValidPhoneNumberFormat(referenceValue: KMutableProperty0<Boolean>? = null) {
        view.picker_country_code.setPhoneNumberValidityChangeListener { isValid ->
            referenceValue?.set(isValid)
            if (isValid) showValidFormatIcon() else hideValidFormatIcon()
        }
    }

    /**
     * Only setPhoneNumberReference installs this watcher, so edits reach the delegate only after a
     * reference is bound.
     */
    private fun manageOnTextChangedEditTextPhoneNumber(referenceValue: KMutableProperty0<String>?) {
        view.edt_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Stores the full number with its plus and dial code, e.g. "+33612345678".
                referenceValue?.set(getPhoneNumber())
                listener.formularElementValueDidChange()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun manageOnFocusPhoneNumberEditText() {
        view.edt_phone_number.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The container's selected state follows the field's focus, so state-dependent
                // drawables on it can reflect focus.
                view.isSelected = hasFocus
            }
        }
    }

    private fun manageOnFocusView() {
        view.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focus landing on the container is forwarded to the phone field.
                if (hasFocus) view.edt_phone_number.requestFocus()
            }
        }
    }

    private fun showValidFormatIcon() {
        view.imageView_valid_content.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_valid))
        view.imageView_valid_content.show()
    }

    private fun hideValidFormatIcon() = view.imageView_valid_content.remove()

    fun getView(): View = view

    fun set(phoneNumber: String) {
        // The picker receives the whole number, so the country and the local part shown in the
        // field come from it.
        view.picker_country_code.fullNumber = phoneNumber
    }

    /**
     * The value is applied before the watcher is attached, so this initial assignment neither
     * writes back to the property nor notifies the delegate.
     */
    fun setPhoneNumberReference(value: KMutableProperty0<String>) {
        set(value.get())
        manageOnTextChangedEditTextPhoneNumber(value)
    }

    fun setIsValidReference(value: KMutableProperty0<Boolean>) {
        manageValidPhoneNumberFormat(value)
    }

    /**
     * true returns the number with its plus and dial code; false returns the local part from
     * getPhoneNumberWithoutCountryCode.
     */
    fun getPhoneNumber(fullNumber: Boolean = true): String =
            if (fullNumber) view.picker_country_code.fullNumberWithPlus else getPhoneNumberWithoutCountryCode()

    fun getPhoneField(): EditText = view.edt_phone_number

    fun showCountryCodeName(show: Boolean) {
        showCodeName(show)
    }

    fun showHintExample(show: Boolean) {
        showHint(show)
    }

    fun setPickerTextSize(size: Float) {
        setCountryPickerTextSize(size)
    }

    fun setFieldTextSize(size: Float) {
        setPhoneNumberTextSize(size)
    }

    fun setEdition(edition: Boolean) {
        // With false, both the field and the country picker stop accepting input.
        setEditionMode(edition)
    }

    /**
     * Validity is decided by the picker for the number in the registered field under the selected
     * country.
     */
    fun isValidContent() = view.picker_country_code.isValidFullNumber

    fun requestFocus() {
        view.edt_phone_number.requestFocus()
    }
}
