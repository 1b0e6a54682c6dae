/*
 * Holds a one-item form: a checkbox bound to marketOptIn, labelled with the personal data
 * agreement text formatted with a fixed name. It is always valid and ignores server errors.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

import android.content.Context
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import org.json.JSONObject

class UserOptInMarketFormular(context: Context) : Formular {

    var marketOptIn = false
    override var title: String = "UserOptInInfo"
    override var items: ArrayList<FormularItem> = arrayListOf()

    /**
     * String.format fills the resource's placeholder with the fixed name, and the checkbox reads
     * and writes marketOptIn through the property reference.
     */
    private val mMarketOptInCheckBoxForm = FormularItem.checkbox( String.format(context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT), "Northwind Shuttle"), this::marketOptIn)

    init {
        items.add(mMarketOptInCheckBoxForm)
    }

    override fun isValid(): Boolean {
        // Both checked and unchecked are acceptable answers, so there is nothing to validate.
        return true
    }

    override fun setErrors(errors: JSONObject?) {
        // Do nothing
    }
}
