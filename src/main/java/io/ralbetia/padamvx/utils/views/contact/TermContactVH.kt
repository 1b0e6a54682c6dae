/*
 * Binds a text-only term row the same way ItemContactVH binds a contact: the title is upper-cased
 * and given link colour, the tag goes on the row view, and clicks hand that row view to the
 * TermContactDelegate.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class TermContactVH(private val container: View, private val listener: TermContactDelegate):RecyclerView.ViewHolder(container) {

    fun bindView(contact: TermContact){

        initTitle(contact.title)
        setTag(contact.tag)
        manageOnClickTermContactView()

    }

    private fun setTag(tag: String?){
        container.tag = tag
    }

    /**
     * Unlike ItemContactVH, the title is non-null here, so every TermContact must carry a title.
     */
    private fun initTitle(title: String) {
        container.findViewById<TextView>(R.id.tv_contact_term).text = title.toUpperCase()
        container.findViewById<TextView>(R.id.tv_contact_term).textSize = 12f
        container.findViewById<TextView>(R.id.tv_contact_term).setTextColor(ContextCompat.getColor(container.context, R.color.colorTextLink))

    }

    private fun manageOnClickTermContactView(){
        container.setOnClickListener {
            listener.onClickView(container)
        }
    }
}
