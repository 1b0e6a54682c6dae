/*
 * Binds one of the two favourite-address rows in a RecyclerView. bindView picks the icon and title
 * from the adapter position, then installs a click handler on the favourite button that passes the
 * bound address (or null) and the position to the FavoriteDelegate. Only position 0 gets the first
 * icon and label; every other position gets the second pair.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.editfavorites.FavoriteDelegate

class FavoritesVH(private val container: View, private val listener: FavoriteDelegate) : RecyclerView.ViewHolder(container)
{
    private val TAG = FavoritesVH::class.java.simpleName

    fun bindView(favoriteAddress: PPosition?, position: Int)
    {
        initFavoriteButton(position)
        initFavoriteTitle(position)
        // The click handler is replaced on each bind and captures this call's address and
        // position, so a recycled holder reports its latest data.
        manageOnClickFavorite(favoriteAddress, position)
    }

    private fun initFavoriteButton(position: Int)
    {
        if(position == 0)
        {
            container.findViewById<ImageButton>(R.id.btn_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_one))
        }
        else
        {
            container.findViewById<ImageButton>(R.id.btn_favorite).setImageDrawable(container.context.getDrawable(R.drawable.ic_favorite_two))
        }
    }

    private fun initFavoriteTitle(position: Int)
    {
        if(position == 0)
        {
            container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_ADDRESS_1)
        }
        else
        {
            container.findViewById<TextView>(R.id.tv_favorite_title).text = container.context.getString(R.string.LABEL_FAVORITE_ADDRESS_2)
        }
        container.findViewById<TextView>(R.id.tv_favorite_title).textSize = 14f
    }

    private fun manageOnClickFavorite(favoriteAddress: PPosition?, position: Int)
    {
        container.findViewById<ImageButton>(R.id.btn_favorite).setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(view: View)
            {
                if(favoriteAddress == null)
                {
                    listener.onClickFavorite(null, position)
                }
                else
                {
                    // A favourite whose address is null, empty or whitespace is reported exactly
                    // like a missing favourite, so the listener gets null in both cases; for
                    // example an address of " " yields onClickFavorite(null, position).
                    if(favoriteAddress.address.isNullOrBlank())
                        listener.onClickFavorite(null, position)
                    else
                        listener.onClickFavorite(favoriteAddress, position)
                }
            }
        })
    }
}
