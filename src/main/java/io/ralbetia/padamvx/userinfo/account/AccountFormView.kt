/*
 * Shows and watches an editable account form for a customer. The constructor inflates the layout
 * and makes it the parent's only child. It then styles the three edit fields and fills them and
 * the phone number from the customer. After that, every text change re-reads the fields into
 * firstName, lastName and email and tells the delegate, through dataChanged or noDataChanged,
 * whether the form holds a complete, changed entry. Tapping the phone number hands its current
 * text to the delegate.
 */
package io.ralbetia.padamvx.userinfo.account

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.ralbetia.models.backend.PCustomer
import io.ralbetia.ralbetia_android_design_system_module.puiedittext.PUIEdittextSimple
import io.ralbetia.padamvx.R

class AccountFormView(private val context: Context, parent: ViewGroup, customer:PCustomer, private val listener: AccountInfoDelegate) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_account_form,parent,false)
    /**
     * These start from the freshly inflated layout, before any customer value is set, and
     * manageAccountFields overwrites them on every edit.
     */
    var firstName = view.findViewById<PUIEdittextSimple>(R.id.edt_account_first_name).text.toString()
    var lastName = view.findViewById<PUIEdittextSimple>(R.id.edt_account_last_name).text.toString()
    var email = view.findViewById<PUIEdittextSimple>(R.id.edt_account_email).text.toString()

    init {
        // Any views already in parent are discarded, so this form is its only child.
        parent.removeAllViews()
        parent.addView(view)
        initView(customer)
    }

    private fun initView(customer:PCustomer){
        // Watchers are attached before the text is filled in, so each setText in
        // initAccountInfoView already fires manageAccountFields and notifies the delegate during
        // construction.
        initFields(customer)
        initAccountInfoView(customer)
    }

    private fun initFields(customer:PCustomer){
        val edtInfo = arrayOf<EditText>(
            view.findViewById(R.id.edt_account_first_name),
            view.findViewById(R.id.edt_account_last_name),
            view.findViewById(R.id.edt_account_email)
        )
        initEditextsStyle(edtInfo,customer)
    }

    private fun initAccountInfoView(customer:PCustomer){
        view.findViewById<PUIEdittextSimple>(R.id.edt_account_first_name).setText(customer.firstName)
        view.findViewById<PUIEdittextSimple>(R.id.edt_account_last_name).setText(customer.lastName)
        view.findViewById<PUIEdittextSimple>(R.id.edt_account_email).setText(customer.email)
        view.findViewById<TextView>(R.id.tv_account_phone_number).text = customer.phoneNumber
        initPhoneNumber()
    }

    private fun manageOnClickPhoneNumber(){
        view.findViewById<TextView>(R.id.tv_account_phone_number).setOnClickListener{
            // The text is read at click time instead of capturing customer.phoneNumber once.
            listener.onClickPhoneNumber(view.findViewById<TextView>(R.id.tv_account_phone_number).text.toString())
        }
    }

    private fun initPhoneNumber(){
        view.findViewById<TextView>(R.id.tv_account_phone_number).setTypeface(Typeface.DEFAULT_BOLD)
        view.findViewById<TextView>(R.id.tv_account_phone_number).setTextSize(16f)
        view.findViewById<TextView>(R.id.tv_account_phone_number).setTextColor(ContextCompat.getColor(context,R.color.colorText))
        manageOnClickPhoneNumber()
    }

    private fun initEditextsStyle(edt:Array<EditText>, customer: PCustomer){
        for(editext in edt){
            editext.setTypeface(Typeface.DEFAULT_BOLD)
            editext.setTextSize(16f)
        }

        for(editext in edt){
            editext.addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    manageAccountFields(customer)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    /**
     * Returns true and calls dataChanged only when all three fields are non-empty and at least one
     * differs from the customer. For example, editing the first name from Ann to Anna with the
     * other two unchanged gives true, while clearing the email gives noDataChanged and false
     * whatever else changed.
     */
    private fun manageAccountFields(customer: PCustomer):Boolean{
        email = view.findViewById<PUIEdittextSimple>(R.id.edt_account_email).text.toString()
        firstName = view.findViewById<PUIEdittextSimple>(R.id.edt_account_first_name).text.toString()
        lastName = view.findViewById<PUIEdittextSimple>(R.id.edt_account_last_name).text.toString()

        if(email.isNotEmpty() && firstName.isNotEmpty() && lastName.isNotEmpty()){
            return if (email == customer.email && firstName == customer.firstName && lastName == customer.lastName) {
                this.listener.noDataChanged()
                false
            }else {
                this.listener.dataChanged()
                true
            }
        }else{
            this.listener.noDataChanged()
            return false
        }
    }

    /**
     * Re-runs the same check, so the delegate is notified again as a side effect of asking.
     */
    fun changeData(customer: PCustomer): Boolean {
        return manageAccountFields(customer)
    }

}
