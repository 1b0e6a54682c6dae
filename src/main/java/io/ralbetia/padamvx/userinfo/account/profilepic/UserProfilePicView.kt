/*
 * Inflates the profile-pic layout, fills its text view with uppercase white initials, and makes
 * the result the given parent's only child. Both constructors run the same steps in order:
 * inflate, set the initials, then clear the parent and attach. They differ only in whether the
 * initials are taken from two names or passed in directly.
 */
package io.ralbetia.padamvx.userinfo.account.profilepic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.show
import java.util.Locale

class UserProfilePicView {
    private lateinit var mView: View

    /**
     * Both names must be non-empty, because the first character of each is read and an empty
     * string throws. For example, "ada" and "lovelace" give "AL" after uppercasing.
     */
    constructor(context: Context, parent: ViewGroup, firstName: String, lastName: String) {
        initView(context, parent)
        initViewWithFullName(firstName, lastName)
        addView(parent)
    }

    constructor(context: Context, parent: ViewGroup, initials: String) {
        initView(context, parent)
        initViewWithInitials(initials)
        addView(parent)
    }

    /**
     * Clearing first means this view replaces anything already in the parent, such as an earlier
     * profile pic.
     */
    private fun addView(parentView: ViewGroup) {
        parentView.removeAllViews()
        parentView.addView(mView)
    }

    private fun initView(context: Context, parentView: ViewGroup) {
        // attachToRoot is false, so the view is not added yet, and addView attaches it once its
        // text is set.
        mView = LayoutInflater.from(context).inflate(R.layout.view_profile_pic, parentView, false)
    }

    private fun initViewWithInitials(initials: String) {
        showDefaultProfilePicText(initials)
    }

    private fun initViewWithFullName(userFirstName: String, userLastName: String) {
        showDefaultProfilePicText("" + userFirstName[0] + userLastName[0])
    }

    private fun initUserProfilePic() {

    }

    private fun initProfilePic() {


    }
    

    private fun initDefaultProfilePicText(initials: String) {
        // Uppercasing follows the device's default locale.
        mView.findViewById<TextView>(R.id.tv_profile_pic).text = initials.toUpperCase(Locale.getDefault())
        mView.findViewById<TextView>(R.id.tv_profile_pic).setTextColor(ContextCompat.getColor(mView.context, android.R.color.white))
        mView.findViewById<TextView>(R.id.tv_profile_pic).textSize = 25f
    }

    private fun hideDefaultProfilePicText() {
        mView.findViewById<TextView>(R.id.tv_profile_pic).hide()
    }

    private fun showDefaultProfilePicText(initials: String) {
        mView.findViewById<TextView>(R.id.tv_profile_pic).show()
        initDefaultProfilePicText(initials)
    }

    fun refresh() {
        initProfilePic()
    }
}
