/*
 * Fixed two-row adapter over a PFavorites; rows read home or office by position and report through
 * the shared FavoriteDelegate.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R

/**
 * Two rows: home at 0, office at 1, each possibly empty.
 */
class EditUserFavoritesAdapter(
    private val context: Context,
    private val favorites: PFavorites,
    private val listener: FavoriteDelegate
) : RecyclerView.Adapter<EditUserFavoritesItemVH>() {

    /**
     * Every position other than 0 maps to office.
     */
    fun getItem(position: Int): PPosition? = if (position == 0) favorites.home else favorites.office

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditUserFavoritesItemVH =
        EditUserFavoritesItemVH(LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false), listener)

    /**
     * Always 2, so both rows show even when home or office is null.
     */
    override fun getItemCount(): Int = 2

    override fun onBindViewHolder(holder: EditUserFavoritesItemVH, position: Int) {
        // The row also gets its position along with the place, which may be null.
        holder.bindView(getItem(position), position)
    }
}
