/*
 * Inflates a territory block into parent showing a fixed title, the current territory and a check
 * icon. initView runs the setup in order: title, text style, icon image, icon hidden, then click
 * wiring. Only when the current parameters hold a territory key does it then put territoryName in
 * the text and show the icon. Callers can later change the shown name through
 * updateCurrentTerritory, which also shows the icon.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_territory_thumbnail.view.*

class TerritoryThumbnailView(private val context: Context,
                             parent: ViewGroup,
                             private val territoryName: String,
                             private val listener: MenuNavigationListener? = null) {

    // attachToRoot is true, so the layout joins parent at once and view is parent itself; the
    // lookups below search inside it.
    private val view = LayoutInflater.from(context).inflate(R.layout.view_territory_thumbnail, parent, true)

    init {
        initView()
    }

    private fun initView() {
        initTitle()
        initCurrentTerritory()
        initCurrentTerritoryIcon()
        hideCurrentTerritoryIcon()
        manageOnClickThumbnail()


        if (!ParametersManager.currentTerritoryParams.isTerritoryKeyNull) {
            updateCurrentTerritory(territoryName)
            showCurrentTerritoryIcon()
        }
    }

    private fun initTitle() {
        view.textView_territory_title.textSize = 13f
        view.textView_territory_title.text = context.getString(R.string.LABEL_YOUR_TERRITORY)
    }

    private fun initCurrentTerritory() {
        // Only the no-key case sets the text here; otherwise initView fills it afterwards from
        // territoryName.
        if (ParametersManager.currentTerritoryParams.isTerritoryKeyNull) {
            view.textView_current_territory.text = context.getString(R.string.LABEL_NO_TERRITORY)
        }
        view.textView_current_territory.textSize = 14f
        view.textView_current_territory.setBoldText()
        view.textView_current_territory.setTextColor(ContextCompat.getColor(context, R.color.colorText))
    }

    private fun initCurrentTerritoryIcon() {
        view.imageview_current_territory.setImageDrawable(context.getDrawable(R.drawable.ic_check))
    }

    private fun manageOnClickThumbnail() {
        listener?.let {
            // With no listener the block gets no click handler; otherwise a click passes the
            // result of stringTag on the clicked view to the listener.
            view.block_territory.setOnClickListener {
                listener.onClickTerritoryItem(it.stringTag())
            }
        }
    }

    fun updateCurrentTerritory(newTerritory: String) {
        view.textView_current_territory.text = newTerritory
        showCurrentTerritoryIcon()
    }

    fun showCurrentTerritoryIcon() {
        view.imageview_current_territory.show()
    }

    fun hideCurrentTerritoryIcon() = view.imageview_current_territory.remove()

}
