/*
 * Shows a map settings screen whose single switch turns the display of bus stops on or off, backed
 * by a boolean kept in App.ralbetiaStorage. The screen is set up again on every resume. The switch
 * reads the stored value, and each toggle writes the new value straight back. The validate button
 * only closes the screen, because saving has already happened on each toggle.
 */
package io.ralbetia.padamvx.bookingsearch.mapsettings

import android.os.Bundle
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.setBoldText
import kotlinx.android.synthetic.main.activity_map_settings.*

class MapSettingsActivity : ActivityNode() {

    override val name: String = "Activity_MAP_SETTINGS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_settings)
    }

    // Setup runs here rather than in onCreate, so the switch shows the stored value again whenever
    // the screen comes back to the foreground.
    override fun onResume() {
        super.onResume()
        initView()
    }

    private fun initView() {
        initMapSettingsTitle()
        initNodesSettingView()
        initValidateButton()
    }

    private fun initMapSettingsTitle() {
        tv_map_settings_title.text = getString(R.string.LABEL_DISPLAY_MAP_PARAMS)
        tv_map_settings_title.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        tv_map_settings_title.setBoldText()
    }

    private fun initNodesSettingView() {
        initNodesSettingTitle()
        initNodesSettingSwitch()
    }

    private fun initNodesSettingTitle() {
        tv_nodes_title.text = getString(R.string.ACTION_SHOW_BUS_STOP)
        tv_nodes_title.setBoldText()
    }

    private fun initNodesSettingSwitch() {
        // The checked state is loaded before the listener is attached, so restoring the value on
        // the first resume does not trigger a save.
        switch_nodes_display.isChecked = App.ralbetiaStorage.getUserMapSettingsNodeDisplay()
        manageOnNodeSettingSwitch()
    }

    private fun manageOnNodeSettingSwitch() {
        switch_nodes_display.setOnCheckedChangeListener { _, isChecked ->
            App.ralbetiaStorage.saveMapSettingNodeDisplay(isChecked)
        }
    }

    private fun initValidateButton() {
        btn_validate.text = getString(R.string.ACTION_OK)
        manageOnClickValidateButton()
    }

    private fun manageOnClickValidateButton() {
        btn_validate.setOnClickListener { finish() }
    }
}
