/*
 * Builds the view for one form row each time the holder is bound. The row's container is emptied,
 * its top margin is set, and a new widget chosen by the item's type is added. Text rows become a
 * password or plain text form, checkboxes become a CheckboxView, and phone rows become a
 * PhoneNumberFormView. Each widget is wired to the item's bound properties. Value changes and
 * clicks go to the shared FormularDelegate, and the row the adapter marks as last gets a Done
 * keyboard action.
 */
package io.ralbetia.padamvx.utils.formular

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.ralbetia_android_design_system_module.puiview.PUIPasswordForm
import io.ralbetia.ralbetia_android_design_system_module.puiview.PUITextInputForm
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.phone.PhoneNumberFormView
import io.ralbetia.padamvx.utils.views.CheckboxView
import io.ralbetia.utils.Toolbox

class FormularItemVH (itemView: View, private var delegate: FormularDelegate): RecyclerView.ViewHolder(itemView) {

    fun bindItemView(item: FormularItem, position : Int, isLastEditText: Boolean){
        val isFirstItem = position == 0
        // A recycled holder still contains the previous item's widget, so the container is emptied
        // before the new widget is added.
        itemView.findViewById<ConstraintLayout>(R.id.formular_item_vh).removeAllViews()
        itemView.findViewById<ConstraintLayout>(R.id.formular_item_vh).addView(createFormularUI(item, itemView.context, itemView.findViewById<ConstraintLayout>(R.id.formular_item_vh), isFirstItem,isLastEditText))
    }

    private fun createFormularUI(item: FormularItem, context: Context, parent: ConstraintLayout, isFirstItem: Boolean, isLastEditText: Boolean) : View {

        // This when is used as an expression, so it must cover every FormularItemType; a new type
        // needs a new branch here.
        return when(item.type){
            FormularItemType.TEXTINPUT -> {
                setItemTopMargin(30,isFirstItem,context, parent)
                createFormTextInput(context, item,isLastEditText)
            }
            FormularItemType.CHECKBOX -> {
                setItemTopMargin(20,isFirstItem,context, parent)
                createFormCheckBox(context,item,parent)
            }
            FormularItemType.PHONE_NUMBER -> {
                setItemTopMargin(20,isFirstItem,context, parent)
                parent.removeAllViews()
                createFormPhoneNumber(context,item, parent,isLastEditText)
            }
        }

    }

    private fun createFormTextInput(context: Context, item: FormularItem, isLastEditText: Boolean) : View {
        // Only the textInput factory makes TEXTINPUT items, and it always sets inputType and
        // stringValue, so these non-null assertions hold.
        val inputForm = initFormInput(item.inputType!!, context = context )
        inputForm.setHint(item.hint)
        inputForm.setReference(item.stringValue!!)
        item.errorText?.let {
            inputForm.showErrorContent(it)
        }
        // Done replaces the default keyboard action only on the row the adapter marks as last.
        setEditTextActionDone(inputForm.getInputField(), isLastEditText)
        return inputForm.getView()
    }

    private fun createFormCheckBox(context: Context, item: FormularItem, parent: ViewGroup) : View {
        return CheckboxView(context,parent,item, delegate).view
    }

    private fun createFormPhoneNumber(context: Context, item: FormularItem, parent: ConstraintLayout, isLastEditText: Boolean) : View {

        val phoneNumberFormView = PhoneNumberFormView(context, parent,"FR", delegate)
        phoneNumberFormView.setPhoneNumberReference(item.stringValue!!)
        phoneNumberFormView.setIsValidReference(item.booleanValue!!)
        setEditTextActionDone(phoneNumberFormView.getPhoneField(), isLastEditText)

        return phoneNumberFormView.getView()

    }

    private fun initFormInput(inputType: Int, context: Context) : PUITextInputForm {
        // Only an exact match selects the password form. TYPE_TEXT_VARIATION_PASSWORD is 128, so a
        // value such as TYPE_CLASS_TEXT combined with it, 129, gets a plain text input.
        return if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            initPasswordForm(context) { delegate.formularElementValueDidChange() }
        } else {
            initTextInputForm(context) { delegate.formularElementValueDidChange() }
        }
    }

    private fun initPasswordForm(context: Context, action: () -> Unit) : PUITextInputForm {
        return PUIPasswordForm(context, action = action)
    }

    private fun initTextInputForm(context: Context, action: () -> Unit) : PUITextInputForm {
        return PUITextInputForm(context, action = action)
    }

    /**
     * Rows not marked last keep the field's default action. Each bind builds a new field, so a
     * Done action never carries over from a recycled row.
     */
    private fun setEditTextActionDone(editText: EditText, isLastEditText: Boolean) {
        if(isLastEditText) {
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    private fun setItemTopMargin(topMarginDp: Int, isFirstItem : Boolean, context: Context, parent : ConstraintLayout){
        // The margin is given in dp and converted to pixels: 30 for text inputs and 20 for the
        // other types. The first row gets none, also when a recycled holder had one.
        val params = parent.layoutParams  as RecyclerView.LayoutParams
        // The cast requires the container to be the holder's root view, attached directly to the
        // RecyclerView.
        params.setMargins(0, if (isFirstItem) 0 else Toolbox.DPtoPX(context.resources, topMarginDp).toInt(),0,0)
    }

}
