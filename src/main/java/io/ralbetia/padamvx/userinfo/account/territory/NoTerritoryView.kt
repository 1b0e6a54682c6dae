/*
 * Inflates the no-territory layout into the given parent and sets its title text and icon once, at
 * construction; after that, hide and show only toggle the inflated view.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.view_no_territory.view.*

class NoTerritoryView(private val context : Context, parent: ViewGroup) {

    // attachToRoot is true, so the layout is added to parent at once and inflate returns parent
    // itself, not the layout's root; hide and show are therefore applied to parent.
    private val view =  LayoutInflater.from(context).inflate(R.layout.view_no_territory, parent, true)

    init {
        initView()
    }

    private fun initView() {
        initTitle()
        initIcon()
    }

    private fun initTitle() {
        view.textView_no_results.textSize = 14f
        view.textView_no_results.text = "No territory found"
    }

    private fun initIcon() {
        view.imageView_no_results.setImageDrawable(context.getDrawable(R.drawable.ic_no_territory))
    }

    fun hide() = view.remove()
    fun show() = view.show()
}
