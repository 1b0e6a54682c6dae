/*
 * Builds the account header from a given name and email. The constructor inflates the layout and
 * makes it the parent's only child. It then styles and fills the name and email text views and
 * passes the first and last name to UserProfilePicView for the picture block. Later,
 * updateUserInfo rewrites only the two texts, so the styling and the picture stay as first built.
 */
package io.ralbetia.padamvx.userinfo.account.header

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.profilepic.UserProfilePicView
import kotlinx.android.synthetic.main.view_header_account.view.*

class HeaderAccountView(
    private val context: Context,
    parent: ViewGroup,
    firstName: String,
    lastName: String,
    displayEmail: String
) {

    // Inflated with attachToRoot false so init can clear the parent before adding it; attaching
    // here would let removeAllViews drop it again.
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.view_header_account, parent, false)

    init {
        with(parent) {
            // Clearing first means a second construction on the same parent replaces the header
            // instead of stacking another.
            removeAllViews()
            addView(mView)
        }
        initView(firstName, lastName, displayEmail)
    }

    private fun initView(firstName: String, lastName: String, email: String) {
        initBlockAccountDisplay(firstName, lastName, email)
    }

    private fun initBlockAccountDisplay(firstName: String, lastName: String, email: String) {
        initAccountDisplayName(firstName, lastName)
        initAccountEmail(email)
        initProfilePic(firstName, lastName)
    }

    private fun initProfilePic(firstName: String, lastName: String) {
        UserProfilePicView(context, mView.block_profile_pic, firstName, lastName)
    }

    private fun initAccountDisplayName(firstName: String, lastName: String) {
        mView.tv_display_name.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Black))
        // This setTextSize overload takes scaled pixels (sp).
        mView.tv_display_name.setTextSize(17f)
        updateDisplayName(firstName, lastName)
    }

    private fun initAccountEmail(email: String) {
        mView.tv_user_email.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2TextGray))
        mView.tv_user_email.setTextSize(18f)
        updateDisplayEmail(email)
    }

    private fun updateDisplayEmail(email: String) {
        mView.tv_user_email.text = email
    }

    private fun updateDisplayName(firstName: String, lastName: String) {
        // Joined with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz"; an empty last name leaves
        // a trailing space.
        mView.tv_display_name.text = "$firstName $lastName"
    }

    // Only the two texts change; the profile picture keeps the names passed to the constructor.
    fun updateUserInfo(firstName: String, lastName: String, email: String) {
        updateDisplayName(firstName, lastName)
        updateDisplayEmail(email)
    }


}
