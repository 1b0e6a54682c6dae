/*
 * Inflates the password form layout and puts it in the given parent in place of whatever the
 * parent held before. It then gives the password and confirmation fields a placeholder hint, bold
 * type and a text size of 16. Callers read each field's current text through the two getters. Each
 * getter looks the field up in the inflated view on every call, so it returns whatever is typed at
 * that moment.
 */
package io.ralbetia.padamvx.userinfo.signup

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup

import io.ralbetia.ralbetia_android_design_system_module.puiedittext.PUIEdittextInformation
import io.ralbetia.padamvx.R

class PasswordFormView(private val context: Context, parent: ViewGroup) {

    /**
     * Inflated with attachToRoot false, because init adds the view to the parent itself after
     * clearing it.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.view_password_form, parent, false)

    init {
        // Any earlier children of the parent are discarded, so the parent shows only this form.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initPasswordField()
        initConfirmPasswordField()
    }

    private fun initPasswordField() {
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).setHint(context.getString(R.string.PLACEHOLDER_PASSWORD))
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<PUIEdittextInformation>(R.id.edt_password).textSize = 16F

    }

    private fun initConfirmPasswordField() {
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).setHint(context.getString(R.string.PLACEHOLDER_CONFIRM_PASSWORD))
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).typeface = Typeface.DEFAULT_BOLD
        view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).textSize = 16F

    }

    fun getPassword(): String = view.findViewById<PUIEdittextInformation>(R.id.edt_password).text.toString()

    fun getConfirmPassword(): String = view.findViewById<PUIEdittextInformation>(R.id.edt_confirm_password).text.toString()
}
