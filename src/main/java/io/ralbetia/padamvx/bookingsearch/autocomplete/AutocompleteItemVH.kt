/*
 * Binds one autocomplete suggestion into a row view. It sets the row's label from the suggestion's
 * name or address, hides the icon and shows it again only for types that have one, and forwards
 * row clicks to the AutocompleteDelegate.
 */
package io.ralbetia.padamvx.bookingsearch.autocomplete

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R
import io.ralbetia.services.LocationPosition
import io.ralbetia.services.PositionType
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class AutocompleteItemVH(private val container: View, private val listener: AutocompleteDelegate): RecyclerView.ViewHolder(container) {
    fun bindView(position: LocationPosition) {
        this.initText(position)
        this.initIcon(position.type)
        this.manageOnClickItem(position)
    }
    //---- Initial Methods ----//
    /**
     * Initialize text in holder.
     * @param location : LocationPosition to display.
     */
    private fun initText(location: LocationPosition) {
        // The when is exhaustive over PositionType, so adding a type forces a choice between name
        // and address here.
        val input = when (location.type) {
            PositionType.NODE,
            PositionType.GEOLOCATION,
            PositionType.HISTORY -> location.name
            PositionType.GOOGLE,
            PositionType.MAP,
            PositionType.FAVORITE-> location
                    .position
                    .address
        }
        container.findViewById<TextView>(R.id.tv_autocomplete_suggestion).text = input
    }

    /**
     * Initialize icon in holder according to position type.
     * @param type : location type.
     */
    private fun initIcon(type: PositionType) {
        // Rows are recycled, so the icon is hidden on every bind; otherwise a Google or map row
        // could keep an icon from its previous use.
        container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion).remove()
        when (type) {
            PositionType.NODE -> this.setIcon(this.getNodeIcon())
            PositionType.GEOLOCATION -> this.setIcon(this.getGeolocalisationIcon())
            PositionType.HISTORY -> this.setIcon(this.getHistoryIcon())
            PositionType.FAVORITE -> this.setIcon(this.getFavoriteIcon())
            // These types set no icon, so their image stays hidden from the step above.
            PositionType.MAP,
            PositionType.GOOGLE -> null
        }
    }

    //---- Set Icons Methods ----//
    /**
     * Favorite icon.
     * @return Drawable : Drawable.
     */
    private fun getFavoriteIcon(): Drawable =
        ContextCompat.getDrawable(container.context, R.drawable.ic_favorite)!!

    /**
     * History icon.
     * @return Drawable : Drawable.
     */
    private fun getHistoryIcon(): Drawable =
            Toolbox.tint(
                container.context,
                R.drawable.ic_history,
                R.color.colorLightGrey
            )


    /**
     * Node icon.
     * @return Drawable : Drawable.
     */
    private fun getNodeIcon(): Drawable =
            ContextCompat.getDrawable(container.context, R.drawable.ic_suggestion_node)!!

    /**
     * Geolocalisation icon.
     * @return Drawable : Drawable.
     */
    private fun getGeolocalisationIcon(): Drawable =
            Toolbox.tint(
                container.context,
                R.drawable.ic_geolocalisation,
                R.color.colorPosition
            )

    /**
     * Set given icon.
     * @param icon : Drawable to set.
     */
    private fun setIcon(icon: Drawable?) {
        // A null icon leaves the image hidden.
        icon?.let {

            container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion).show()

            container.findViewById<ImageView>(R.id.imageView_autocomplete_suggestion).setImageDrawable(icon)

        }
    }

    private fun manageOnClickItem(location: LocationPosition) {
        // The listener is replaced on each bind, so a click reports the location most recently
        // bound to this row rather than an earlier one.
        container.setOnClickListener {
            this.listener.itemSelected(location)
        }
    }
}
