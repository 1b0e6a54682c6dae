/*
 * Describes one form row whose type decides which fields are filled. The private constructor
 * forces every row to be created through the three factories. Values are bound property
 * references, so the row widgets work directly on the caller's properties. The errorText field
 * stays mutable so errors can be set and cleared after the row is created.
 */
package io.ralbetia.padamvx.utils.formular

import kotlin.reflect.KMutableProperty0

class FormularItem private constructor(val type: FormularItemType,
                                 val inputType: Int?,
                                 val hint: String?,
                                 val checkboxCondition : CheckBoxForm?,
                                 val stringValue: KMutableProperty0<String>? = null,
                                 val booleanValue: KMutableProperty0<Boolean>? = null,
                                 var errorText: String? = null){

    companion object {
        /**
         * Text inputs carry an input type and a hint, and the view holder requires inputType to be
         * non-null for this type.
         */
        fun textInput(inputType: Int, hint : String, value : KMutableProperty0<String>) : FormularItem  {
            return  FormularItem(FormularItemType.TEXTINPUT, inputType = inputType, hint= hint, checkboxCondition = null, stringValue = value)
        }
        fun checkbox(checkboxCondition: String, value: KMutableProperty0<Boolean>, linkInfoText: String? = null, linkUrl: String? = null, isOptional: Boolean = false) : FormularItem  {
            val form = CheckBoxForm(checkboxText = checkboxCondition, additionalLinkText =  linkInfoText, additionalLinkUrl = linkUrl, isOptional = isOptional)
            return  FormularItem(FormularItemType.CHECKBOX, inputType = null, hint = null, stringValue = null, booleanValue = value, checkboxCondition = form)
        }
        /**
         * A phone row reuses booleanValue for the caller's validity flag, not for a checked state.
         */
        fun phoneNumberField(value: KMutableProperty0<String>, isValid: KMutableProperty0<Boolean>) : FormularItem {
            return FormularItem(FormularItemType.PHONE_NUMBER, inputType = null, hint = null, checkboxCondition = null, stringValue = value, booleanValue = isValid)
        }
    }
}
