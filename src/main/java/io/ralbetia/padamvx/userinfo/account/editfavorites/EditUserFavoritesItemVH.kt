/*
 * Binds one row of a favorite-address list: a null PPosition shows an "add address" label, and a
 * non-null one shows a title and its address. bindView runs every step on each bind, and it sets
 * both the hidden and the shown block each time, so a recycled row never keeps the other state.
 * The icon and title depend only on whether the position is 0. A click goes to the
 * FavoriteDelegate with the position, and with the favorite only when it has a non-blank address.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.getColorCompat
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

/**
 * Every child view is looked up through container with findViewById on each bind, not cached.
 */
class EditUserFavoritesItemVH (
    private val container : View,
    private val listener : FavoriteDelegate
) : RecyclerView.ViewHolder(container) {

    //region Attributes
    private val TAG = EditUserFavoritesItemVH::class.java.simpleName
    //endregion Attributes

    //region callback
    fun bindView(favoriteAddress: PPosition?, position : Int) {

        // The icon is set for empty and filled slots alike, because it depends only on the
        // position.
        initFavoriteIcon(position)

        if (favoriteAddress == null) {
            initAddAddress()
            showAddAddress()
        } else {
            initFavoriteTitle(position)
            initFavoriteAddress(favoriteAddress.address)
            showFavorite()
        }

        // The arrow and the click listener are set on every bind, whichever branch ran above.
        initGoArrow()
        manageOnClickFavorite(favoriteAddress, position)
    }

    private fun initFavoriteIcon(position: Int) {
        // Position 0 gets the first icon, and every other position, for example 1 or 2, gets the
        // second.
        if (position == 0) {
            container.findViewById<AppCompatImageView>(R.id.imageView_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_one))
        } else {
            container.findViewById<AppCompatImageView>(R.id.imageView_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_two))
        }
    }

    private fun initFavoriteTitle(position: Int) {
        if (position == 0) {
            container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_ADDRESS_1)
        } else {
            container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_ADDRESS_2)
        }
        container.findViewById<TextView>(R.id.tv_favorite_title).textSize = 14F
    }

    private fun initFavoriteAddress(address: String?) {
        // A null address leaves the TextView empty while the filled block is still shown.
        container.findViewById<TextView>(R.id.tv_favorite_address).text = address
        container.findViewById<TextView>(R.id.tv_favorite_address).textSize = 16F
        container.findViewById<TextView>(R.id.tv_favorite_address).setTextColor(container.context.getColorCompat(R.color.browser_actions_text_color))
    }

    private fun initAddAddress() {
        container.findViewById<TextView>(R.id.tv_favorite_to_add).text = container.context.getString(R.string.LABEL_ADD_ADDRESS)
        container.findViewById<TextView>(R.id.tv_favorite_to_add).setBoldText()
        container.findViewById<TextView>(R.id.tv_favorite_to_add).textSize = 16F
        container.findViewById<TextView>(R.id.tv_favorite_to_add).setTextColor(container.context.getColorCompat(R.color.browser_actions_text_color))
    }

    private fun initGoArrow() {
        val drawable = Toolbox.tint(container.context, R.drawable.ic_arrow_thick, R.color.colorLightGrey)
        container.findViewById<AppCompatImageView>(R.id.imageView_go_arrow).setImageDrawable(drawable)
    }

    private fun showFavorite() {
        // The label is hidden and the block shown explicitly, because a recycled row may come from
        // the add-address state.
        container.findViewById<TextView>(R.id.tv_favorite_to_add).hide()
        container.findViewById<ConstraintLayout>(R.id.block_favorite_set).show()
    }

    private fun showAddAddress() {
        container.findViewById<ConstraintLayout>(R.id.block_favorite_set).hide()
        container.findViewById<TextView>(R.id.tv_favorite_to_add).show()
    }

    private fun manageOnClickFavorite(favoriteAddress: PPosition?, position: Int) {
        // Setting the listener replaces the one from an earlier bind, so it always captures the
        // current favorite and position.
        container.setOnClickListener {
            if (favoriteAddress==null) {
                listener.onClickFavorite(null, position)
            } else {
                // A favorite whose address is blank, such as "  ", shows the filled block but is
                // reported to the delegate as null, the same as an empty slot.
                if (favoriteAddress.address.isNullOrBlank()) {
                    listener.onClickFavorite(null, position)
                } else {
                    listener.onClickFavorite(favoriteAddress, position)
                }
            }
        }
    }
    //endregion callback

}
