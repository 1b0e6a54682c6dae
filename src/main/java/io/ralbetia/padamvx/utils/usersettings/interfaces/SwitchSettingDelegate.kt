package io.ralbetia.padamvx.utils.usersettings.interfaces

import android.view.View

/**
 * The view carries the setting's tag.
 */
interface SwitchSettingDelegate {
    fun onCheckChanged(view: View, isChecked: Boolean)
}
