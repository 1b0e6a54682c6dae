/*
 * Binds one contact row in a RecyclerView: bindView pushes the item's icon, title and tag into the
 * row's child views, then wires a click that passes the whole row view to the ItemContactDelegate.
 * The tag is stored on that same row view, so the delegate can read it back from the view it
 * receives to tell rows apart.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class ItemContactVH(private val container: View, private val listener: ItemContactDelegate):RecyclerView.ViewHolder(container) {

    fun bindView(contact: ItemContact){
        initIcon(contact.icon)
        initTitle(contact.title)
        setTag(contact.tag)
        // Setting the listener on every bind replaces the one left from the row's previous use, so
        // a recycled row reports each click once.
        manageOnClickItemContactView()
    }

    private fun setTag(tag: String?){
        container.tag = tag
    }

    private fun initIcon(icon: Drawable?) {
        container.findViewById<ImageView>(R.id.imageView_item_contact).setImageDrawable(icon)
    }

    private fun initTitle(title: String?) {
        container.findViewById<TextView>(R.id.tv_item_contact_title).text = title
        container.findViewById<TextView>(R.id.tv_item_contact_title).textSize = 16f
        container.findViewById<TextView>(R.id.tv_item_contact_title).setTextColor(ContextCompat.getColor(container.context, R.color.colorTitle))
    }

    private fun manageOnClickItemContactView(){
        container.setOnClickListener {
            listener.onClickView(container)
        }
    }
}
