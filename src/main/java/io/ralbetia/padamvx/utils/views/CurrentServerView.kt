/*
 * Inflates a current-server tag view and makes it the parent's only child, clearing whatever the
 * parent held before. Initialization keeps the tag hidden. `showServerName` fills it with the
 * current server's URL and shows it.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.show

class CurrentServerView(private val context: Context, parent: ViewGroup) {
    val view = LayoutInflater.from(context).inflate(R.layout.view_current_server, parent, false)

    init {
        // Clearing first means building this view again on the same parent replaces the tag
        // instead of adding a second one.
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initServerName()
    }

    private fun initServerName() {
        // The server name is always hidden
        hideServerName()
    }

    private fun showServerName() {
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).text = Ralbetia.serverService.getCurrentServer().url
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).show()
    }

    private fun hideServerName() {
        view.findViewById<PUITextviewTag>(R.id.tv_current_server_name).hide()
    }
}
