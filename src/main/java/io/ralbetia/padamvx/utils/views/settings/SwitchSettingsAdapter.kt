/*
 * Lists user settings as switch rows: each row is inflated from item_switch_setting, given the
 * delegate when its holder is created, and filled by the holder's bindView with its setting.
 */
package io.ralbetia.padamvx.utils.views.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate

/**
 * The list is read at bind time, so changes to it show only after the adapter is notified.
 */
class SwitchSettingsAdapter(private val context: Context, private val delegate: SwitchSettingDelegate, private val list: ArrayList<UserSetting>) :
    RecyclerView.Adapter<SwitchSettingVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchSettingVH =
        SwitchSettingVH(LayoutInflater.from(context).inflate(R.layout.item_switch_setting, parent, false), delegate)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SwitchSettingVH, position: Int) = holder.bindView(list[position])
}
