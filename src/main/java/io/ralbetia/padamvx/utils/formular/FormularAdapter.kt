package io.ralbetia.padamvx.utils.formular

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class FormularAdapter(private val context: Context, private val formular: Formular, private val delegate: FormularDelegate) : RecyclerView.Adapter<FormularItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormularItemVH {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.view_formular_item, parent, false)
        return FormularItemVH(inflatedView, delegate)
    }

    override fun getItemCount(): Int = formular.items.size

    override fun onBindViewHolder(holder: FormularItemVH, position: Int) {
        // An input counts as last when the next item is neither a text input nor a phone field, or
        // when it is the final item, so its keyboard shows Done.
        var isLastEditText = position == itemCount - 1
        if((position + 1) <= itemCount - 1) {
            if (formular.items[position + 1].type != FormularItemType.TEXTINPUT && formular.items[position + 1].type != FormularItemType.PHONE_NUMBER){
                isLastEditText = true
            }
        }
        val item = formular.items[position]
        holder.bindItemView(item, position, isLastEditText)
    }

    /**
     * Refresh the Form
     */
    fun refreshForm() {
        // Rebinds every row, which rebuilds the view of each item, for example after error texts
        // change.
        this.notifyDataSetChanged()
    }
    
}
