/*
 * Shows three notification switches and keeps each in step with where its value is stored: the
 * promotions switch mirrors the customer's market opt-in on the backend user, and the other two
 * mirror push settings held by POneSignalManager. onCreate builds mSettingsList once, and that
 * list is the state shared by the loaders and the adapter. Each onResume reloads values into the
 * list and rebuilds the adapter over it. Toggles return through onCheckChanged, which picks the
 * backend by the row's tag.
 */
package io.ralbetia.padamvx.userinfo.account.notificationsettings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PCustomer
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.POneSignalManager
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.PDividerItemDecorator
import io.ralbetia.padamvx.utils.usersettings.SettingType
import io.ralbetia.padamvx.utils.usersettings.UserSetting
import io.ralbetia.padamvx.utils.usersettings.interfaces.SwitchSettingDelegate
import io.ralbetia.padamvx.utils.views.settings.SwitchSettingsAdapter
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.setBoldText

class NotificationSettingsActivity : ActivityNode(), SwitchSettingDelegate{
    override val name: String = "Activity_NOTIFICATION_SETTINGS"

    private lateinit var mSettingsList : ArrayList<UserSetting>

    /**
     * Tags other than the three keys from initSettingsList do nothing. For the two OneSignal keys,
     * the tag string itself is sent as the setting name.
     */
    override fun onCheckChanged(view: View, isChecked: Boolean) {
        when(view.tag){
            "PromotionNotifications"-> updateCustomerOptInSettings(isChecked)
            "ServiceNotifications", "GeneralAnnouncementsNotifications" -> POneSignalManager.sendNotificationSetting(view.tag.toString(), isChecked)
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_settings)

        mSettingsList = initSettingsList()
    }

    /**
     * The promotions value is set synchronously before initView, so the new adapter starts with
     * it. The OneSignal values arrive later in a callback and then refresh the adapter over the
     * same list.
     */
    override fun onResume() {
        super.onResume()
        getOneSignalNotificationSettings()
        getPromotionsSetting()
        initView()
    }


    private fun getPromotionsSetting() {
        // Throws unless Ralbetia.user is a PCustomer.
        setEnableParam("PromotionNotifications", (Ralbetia.user as PCustomer).optInMarket)
        // On the first resume no adapter is set yet, so the ?. call does nothing, and initView
        // then builds the adapter from the updated list.
        refreshSettingsView()
    }

    private fun getOneSignalNotificationSettings() {

        val loadingDialog = Toolbox.showLoadingDialog(this)
        POneSignalManager.getUserNotificationSettings { pushEnabled, emailEnabled ->
            loadingDialog.dismiss()
            // The callback's push flag drives the service switch, and its email flag drives the
            // general announcements switch.
            setEnableParam("ServiceNotifications", pushEnabled)
            setEnableParam("GeneralAnnouncementsNotifications", emailEnabled)
            refreshSettingsView()

        }
    }


    /**
     * Updates every entry whose tag matches, and an unknown key leaves the list unchanged. Nothing
     * is redrawn here, so callers follow with refreshSettingsView.
     */
    private fun setEnableParam(settingKey : String, enable : Boolean) {
        for (setting in mSettingsList) {
            if (settingKey == setting.tag ) {
                setting.isEnabled = enable
            }
        }
    }

    private fun refreshSettingsView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_settings)
        recyclerView.adapter?.notifyDataSetChanged()
    }


    private fun initView() {
        initNotificationSettingsTitle()
        initNotificationDescription()
        initSettingsView()
    }

    private fun initNotificationSettingsTitle() {
        findViewById<TextView>(R.id.tv_notification_settings_title).text = getString(R.string.LABEL_MANAGE_NOTIF)
        findViewById<TextView>(R.id.tv_notification_settings_title).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_notification_settings_title).setBoldText()
        findViewById<TextView>(R.id.tv_notification_settings_title).textSize = 20f

    }

    private fun initNotificationDescription() {
        findViewById<TextView>(R.id.tv_notification_settings_description).text = getString(R.string.TEXT_MANAGE_NOTIF_INFO)
    }

    /**
     * All three switches start off until onResume loads real values. These tags are the keys that
     * onCheckChanged and setEnableParam match on.
     */
    private fun initSettingsList() : ArrayList<UserSetting>{
        val settings = ArrayList<UserSetting>()
        settings.add(UserSetting("GeneralAnnouncementsNotifications", SettingType.SWITCH, getString(R.string.LABEL_GENERAL_ANNOUNCEMENTS), false))
        settings.add(UserSetting("ServiceNotifications", SettingType.SWITCH, getString(R.string.LABEL_BUS_REMINDER), false))
        settings.add(UserSetting("PromotionNotifications", SettingType.SWITCH, getString(R.string.LABEL_PROMOTIONS), false))

        return settings
    }

    private fun initSettingsView() {
        val divider = ContextCompat.getDrawable(this, R.drawable.custom_divider)!!
        val decorator : RecyclerView.ItemDecoration = PDividerItemDecorator(divider)

        findViewById<RecyclerView>(R.id.recyclerView_settings).layoutManager = LinearLayoutManager(this)
        // A new adapter is made on every resume, but it wraps the same mSettingsList, so later
        // setEnableParam calls reach it through notifyDataSetChanged.
        findViewById<RecyclerView>(R.id.recyclerView_settings).adapter = SwitchSettingsAdapter(this, this, mSettingsList)
        // initView runs on every resume; the divider is added once only.
        if (findViewById<RecyclerView>(R.id.recyclerView_settings).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.recyclerView_settings).addItemDecoration(decorator)
    }

    private fun updateCustomerOptInSettings(isChecked : Boolean) {
        val user = (Ralbetia.user as PCustomer)
        val loadingDialog = Toolbox.showLoadingDialog(this)
        // Resends the stored names and email unchanged, with only the opt-in flag replaced by the
        // switch state. The dialog is dismissed on both success and failure, and a failure also
        // shows the error.
        Ralbetia.loginService.updateUser(user.firstName, user.lastName, user.email, isChecked, { loadingDialog.dismiss() }, {error, _, _ ->
            loadingDialog.dismiss()
            Toolbox.showErrorDialog(this, error, dialogPositiveTitle = getString(R.string.ACTION_OK))
        })
    }

}
