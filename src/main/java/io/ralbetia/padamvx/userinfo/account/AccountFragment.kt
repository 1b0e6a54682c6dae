/*
 * Each onResume rebuilds the page from the current customer: a header, an editable form, a save
 * button and four links to other account pages. The form reports edits through
 * AccountInfoDelegate: dataChanged shows the save button, noDataChanged removes it, and a phone
 * tap opens the phone page. Saving reads the form's current values and opens the edit-info page
 * with them; each link opens its page through navigateTo.
 */
package io.ralbetia.padamvx.userinfo.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NavigationNode
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.userinfo.account.header.HeaderAccountView
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * The drawer header's page: the user's header and details, and the links to the account pages.
 * Edited details are confirmed on the edit-info page.
 */
class AccountFragment : NewInstanceFragment(), AccountInfoDelegate {

    /**
     * Replaced by a fresh form on each resume; the save handler reads whichever form is current
     * when tapped.
     */
    private lateinit var mAccountFormView: AccountFormView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_account, container, false)

    /**
     * The page is built only when the user is a PCustomer; otherwise the inflated layout is left
     * as it is.
     */
    override fun onResume() {
        super.onResume()
        // Rebuilt on each resume so the changes made on the account pages show on return.
        (Ralbetia.user as? PCustomer)?.let { initView(it) }
    }

    private fun initView(customer: PCustomer) {
        val root = requireView()
        HeaderAccountView(requireContext(), root.findViewById(R.id.block_account_header), customer.firstName, customer.lastName, customer.email)
        mAccountFormView = AccountFormView(requireContext(), root.findViewById(R.id.block_account_form), customer, this)
        root.findViewById<PUIButtonValidate>(R.id.btn_account_save).text = getString(R.string.ACTION_SAVE)
        root.findViewById<PUIButtonValidate>(R.id.btn_account_save).setOnClickListener {
            // Email and names are read from the form at tap time and sent under the EXTRA_USER_*
            // keys.
            navigateTo(Nodes.editUserInfoPage, hashMapOf(
                EXTRA_USER_EMAIL to mAccountFormView.email,
                EXTRA_USER_FIRST_NAME to mAccountFormView.firstName,
                EXTRA_USER_LAST_NAME to mAccountFormView.lastName))
        }
        initLink(R.id.tv_account_password, R.string.TITLE_EDIT_PASSWORD, Nodes.editUserPasswordPage)
        initLink(R.id.tv_account_favorites, R.string.TITLE_FAVORITES, Nodes.editUserFavoritePage)
        initLink(R.id.tv_account_notifications, R.string.TITLE_NOTIF, Nodes.notificationsSettingsPage)
        // Only this link carries data: the customer's optInMarket flag under
        // EXTRA_USER_OPT_IN_MARKET.
        initLink(R.id.tv_account_manage_data, R.string.TITLE_DATA_MANAGMENT, Nodes.manageDataPage,
            hashMapOf(EXTRA_USER_OPT_IN_MARKET to customer.optInMarket))
    }

    /**
     * text is a string resource id; data defaults to null and is passed unchanged to navigateTo.
     */
    private fun initLink(id: Int, text: Int, node: NavigationNode, data: HashMap<String, Any>? = null) {
        requireView().findViewById<TextView>(id).text = getString(text)
        requireView().findViewById<TextView>(id).setOnClickListener { navigateTo(node, data) }
    }

    /**
     * A phone tap in the form opens the phone page with the number under EXTRA_PHONE_NUMBER.
     */
    override fun onClickPhoneNumber(phone: String) {
        navigateTo(Nodes.editPhonePage, hashMapOf(EXTRA_PHONE_NUMBER to phone))
    }

    override fun dataChanged() {
        requireView().findViewById<PUIButtonValidate>(R.id.btn_account_save).show()
    }

    /**
     * The form's change reports drive the save button's visibility: it is shown on dataChanged and
     * removed here.
     */
    override fun noDataChanged() {
        requireView().findViewById<PUIButtonValidate>(R.id.btn_account_save).remove()
    }

    companion object {
        private const val EXTRA_USER_EMAIL = "extra-user-email"
        private const val EXTRA_USER_FIRST_NAME = "extra-user-first-name"
        private const val EXTRA_USER_LAST_NAME = "extra-user-last-name"
        private const val EXTRA_PHONE_NUMBER = "extra-phone-number"
        private const val EXTRA_USER_OPT_IN_MARKET = "extra-user-opt-in-market"
    }
}
