/*
 * Binds one UserSetting to a RecyclerView row that shows a title and a switch, and reports switch
 * changes to a SwitchSettingDelegate along with the row view. bindView sets the title and the
 * switch state, then stores the setting's tag on the row, so the delegate can identify the changed
 * setting by reading the view's tag.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate
import io.ralbetia.utils.setBoldText

class SwitchSettingVH(private val container : View, private val listener: SwitchSettingDelegate):
    RecyclerView.ViewHolder(container) {

    fun bindView(setting: UserSetting) {

        initTitle(setting.title)

        // isEnabled is nullable here, and the !! throws if a setting has no value, so every
        // setting bound to this row must carry one.
        initSwitch(setting.isEnabled!!)

        setTag(setting.tag)

    }

    private fun setTag(tag: String) {
        container.tag = tag
    }

    private fun initTitle(title: String) {
        container.findViewById<TextView>(R.id.tv_notification_title).text = title
        container.findViewById<TextView>(R.id.tv_notification_title).setBoldText()
        container.findViewById<TextView>(R.id.tv_notification_title).setTextColor(ContextCompat.getColor(container.context, R.color.colorText))
    }

    private fun initSwitch(isChecked: Boolean) {
        // The previous bind's listener is removed first, so setting the state here does not report
        // a change.
        container.findViewById<Switch>(R.id.switch_notification).setOnCheckedChangeListener(null)
        container.findViewById<Switch>(R.id.switch_notification).isChecked = isChecked
        // The new listener is attached only after the state is set, so it reports later changes
        // such as user taps.
        manageOnSwitchChecked()
    }

    private fun manageOnSwitchChecked() {
        container.findViewById<Switch>(R.id.switch_notification).setOnCheckedChangeListener { _, isChecked ->
            listener.onCheckChanged(container, isChecked)
        }
    }

    /**
     * This reads the live switch, which can differ from the bound setting's isEnabled once the
     * user has toggled it.
     */
    fun isChecked(): Boolean {
        return container.findViewById<Switch>(R.id.switch_notification).isChecked
    }

}
