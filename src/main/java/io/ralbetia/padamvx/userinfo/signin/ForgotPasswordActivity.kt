/*
 * Lets the user request a password reset for an email address. onCreate inflates the layout and
 * then fills in the title, description, hint and link texts, and starts the send button disabled.
 * A text watcher on the email field enables the button and attaches its click handler while the
 * text passes isEmail, and disables it otherwise. A click shows a loading dialog and passes the
 * field's current text to Ralbetia.api.sendRequestResetPassword. Its success callback dismisses
 * the dialog and toasts the returned message; its failure callback dismisses the dialog and shows
 * an error dialog with an OK button.
 */
package io.ralbetia.padamvx.userinfo.signin

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPageLink
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.puiedittext.PUIEdittextSimple
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewDescription
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTitlePage
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.isEmail

class ForgotPasswordActivity : ActivityNode(hideActionBar = false) {
    override val name: String = "Activity_FORGOT_PASSWORD"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before initView, because every init step looks its views up by id
        // in this content view and would find none otherwise.
        this.setContentView(R.layout.activity_forgot_password)

        this.initView()
    }

    /**
     * The validate button is disabled here, and stays disabled until the watcher added in
     * initEmailInput sees a valid address.
     */
    private fun initView() {
        this.initTitle()
        this.initDescriptionText()
        this.initEmailInput()
        this.initValidateButton()
        this.initSignInLink()
    }


    /* Initialize title */
    private fun initTitle() {
        val title = this.findViewById<PUITextviewTitlePage>(R.id.tv_forgot_password_title)

        /* Set title */
        title.text = this.getString(R.string.TITLE_FORGOT_EMAIL)
    }

    /* Initialize description */
    private fun initDescriptionText() {
        val description = this.findViewById<PUITextviewDescription>(R.id.tv_forgot_password_description)

        /* Set description */
        description.text = this.getString(R.string.TEXT_FORGOT_EMAIL)
    }

    /* Initialize email input */
    private fun initEmailInput() {

        /* Set hint */
        this.findViewById<PUIEdittextSimple>(R.id.edt_email).hint = this.getString(R.string.PLACEHOLDER_EMAIL)

        /* Set style */
        this.findViewById<PUIEdittextSimple>(R.id.edt_email).setTypeface(Typeface.DEFAULT_BOLD)

        /* Manage email Input */
        this.manageEmailInput()
    }

    /* Initialize validate button */
    private fun initValidateButton() {

        /*  Set text */
        this.findViewById<PUIButtonValidate>(R.id.button_validate).text = this.getString(R.string.ACTION_SEND)

        /*  Disable button */
        this.findViewById<PUIButtonValidate>(R.id.button_validate).disable()
    }

    private fun initSignInLink() {

        /* Set text */
        this.initSignInText()

        /* Manage sign in link */
        this.manageOnClickSignInLink()
    }

    private fun initSignInText() {

        /* SignIn's text */
        this.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).text = this.getString(R.string.ACTION_SIGNIN)
    }

    private fun manageOnClickSignInLink() {
        // Tapping the sign-in link leaves this screen for the sign-in node, whatever the email
        // field holds.
        this.findViewById<PUITextviewPageLink>(R.id.tv_sign_in).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {

                /* Navigate to SignIn Page */
                this@ForgotPasswordActivity.navigateTo(Nodes.signInPage)
            }
        })
    }

    /*    Manage email Input  */
    private fun manageEmailInput() {
        this.findViewById<PUIEdittextSimple>(R.id.edt_email).addTextChangedListener(object: TextWatcher {
            // Runs after every edit. Each edit that leaves a valid address calls
            // manageOnClickValidateButton again. Because a View keeps only one OnClickListener,
            // this replaces the previous handler rather than stacking duplicates.
            override fun afterTextChanged(s: Editable?) {
                // For a null Editable, Kotlin's toString on a nullable value yields the text
                // "null" instead of throwing.
                val email = s.toString()

                /* Email is valid */
                if (email.isEmail()){

                    /* Enable button */
                    this@ForgotPasswordActivity.findViewById<PUIButtonValidate>(R.id.button_validate).enable()

                    /* Manage on click validate button */
                    this@ForgotPasswordActivity.manageOnClickValidateButton()
                }

                /* Email is not valid */
                else {

                    /* Disable button */
                    this@ForgotPasswordActivity.findViewById<PUIButtonValidate>(R.id.button_validate).disable()
                }
            }

            // Required by the TextWatcher interface; only afterTextChanged reacts to input.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    /*    Manage onClick Validate button */
    private fun manageOnClickValidateButton() {
        // This handler is attached only once the field has held a valid address, so the button has
        // no click action before then.
        this.findViewById<PUIButtonValidate>(R.id.button_validate).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {

                /* Display loading dialog */
                val loadingDialog: AlertDialog = Toolbox.showLoadingDialog(this@ForgotPasswordActivity)

                // The email is read when the button is clicked, so it is the field's current text
                // rather than a copy saved by the watcher.
                val email = this@ForgotPasswordActivity.findViewById<PUIEdittextSimple>(R.id.edt_email).text.toString()
                // The first lambda handles success with a message. The second handles failure with
                // a message plus a second argument that is ignored. Both dismiss the loading
                // dialog before showing anything else.
                Ralbetia.api.sendRequestResetPassword(email,
                    { message ->

                        /* Hide loading dialog */
                        loadingDialog.dismiss()

                        // On success only a short toast appears; the screen stays open and nothing
                        // navigates.
                        Toast.makeText(this@ForgotPasswordActivity, message, Toast.LENGTH_SHORT).show()
                    },
                    { message, _ ->

                        /* Hide loading dialog */
                        loadingDialog.dismiss()

                        /* Show error dialog */
                        Toolbox.showErrorDialog(
                            this@ForgotPasswordActivity,
                            message,
                            dialogPositiveTitle = this@ForgotPasswordActivity.getString(R.string.ACTION_OK))

                    })
            }
        })
    }
}
