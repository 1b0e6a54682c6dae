/*
 * Callback for favorite rows, where onClickSettingsFavorite is optional and does nothing by
 * default.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import io.ralbetia.models.backend.PPosition

interface FavoriteDelegate {
    fun onClickFavorite(favorite: PPosition?, position: Int)
    fun onClickSettingsFavorite() {}
}
