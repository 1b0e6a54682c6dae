/*
 * Adapts one PFavorites into a list of exactly two rows. Every row is inflated from
 * item_favorite_home and handed the same FavoriteDelegate, and binding gives each holder either
 * the home or the office value along with its position.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate

/**
 * Two slots: 0 is home, 1 is office; an empty slot is bound with null.
 */
class FavoritesAdapter(private val context: Context, private val favorites: PFavorites, private val listener: FavoriteDelegate) : RecyclerView.Adapter<FavoritesVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FavoritesVH(LayoutInflater.from(context).inflate(R.layout.item_favorite_home, parent, false), listener)

    override fun getItemCount() = 2

    override fun onBindViewHolder(holder: FavoritesVH, position: Int) {
        // Any position other than 0 reads office, so this relies on getItemCount staying at 2.
        holder.bindView(if (position == 0) favorites.home else favorites.office, position)
    }
}
