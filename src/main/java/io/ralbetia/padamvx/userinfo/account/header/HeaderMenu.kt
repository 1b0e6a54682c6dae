/*
 * Builds the navigation drawer header. The constructor inflates it, makes it the parent's only
 * child, then sets the title, the user's name and picture, the current server block and a click
 * handler. Name and picture come from the global Ralbetia.user and appear only when it is a
 * PCustomer; a null or other user leaves the name empty and no picture. A click forwards the root
 * view's string tag to MenuNavigationListener.onClickHeader. updateUserInfo re-reads only the
 * name.
 */
package io.ralbetia.padamvx.userinfo.account.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.padamvx.userinfo.account.profilepic.UserProfilePicView
import io.ralbetia.padamvx.utils.views.CurrentServerView
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.nav_header_main.view.*

class HeaderMenu(context: Context, private val parent: ViewGroup, private val listener: MenuNavigationListener) {

    // Inflated unattached so that removeAllViews in init cannot remove it once it is added.
    private val view: View = LayoutInflater.from(context).inflate(R.layout.nav_header_main, parent, false)
    // Set only when the user is a PCustomer during construction; updateUserInfo never rebuilds it.
    private var mUserProfilePicView: UserProfilePicView? = null

    init {
        with(parent) {
            removeAllViews()
            addView(view)
        }
        initView()
    }

    private fun initView() {
        initMyAccountTitle()
        initUserName()
        initUserProfilePic()
        initServerName()
        manageOnClickHeader()
    }


    private fun initMyAccountTitle() {
        with(view) {
            tv_my_account.text = context.getString(R.string.LABEL_MY_ACCOUNT_SETTINGS)
            tv_my_account.setTextSize(14f)
            tv_my_account.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        }


    }


    private fun initUserName() {
        // The safe cast yields null for a missing or non-customer user, and a null text shows as
        // empty.
        val customer = Ralbetia.user as? PCustomer
        setUserNameText(customer?.fullName)
    }

    private fun setUserNameText(name: String?) {
        with(view) {
            tv_user_name.text = name
            tv_user_name.setTextSize(16f)
            tv_user_name.setBoldText()
            tv_user_name.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        }
    }

    private fun initUserProfilePic() {
        Ralbetia.user?.let {
            (it as? PCustomer)?.let { customer ->
                mUserProfilePicView = UserProfilePicView(
                    view.context,
                    view.block_profile_pic,
                    customer.firstName,
                    customer.lastName
                )
            }
        }
    }

    private fun initServerName() {
        // No reference is kept, so updateUserInfo leaves this block as first built.
        CurrentServerView(view.context, view.block_current_server)
    }


    private fun manageOnClickHeader() {
        // The tag is read from the clicked root view each time, so a tag set after construction is
        // the one sent.
        view.setOnClickListener { v ->
            listener.onClickHeader(v.stringTag())
        }
    }

    // Picks up a changed Ralbetia.user for the name only; the picture and server block are not
    // refreshed.
    fun updateUserInfo() {

        initUserName()
    }


}
