/*
 * Lets the user review and save their home and office favorite addresses. The list adapter is
 * rebuilt from Ralbetia.userFavorites on create and again on every resume. This way, edits made on
 * the autocomplete page, which a row tap opens, show up on return, and each rebuild also toggles
 * the information hint. Confirm sends the adapter's first two items to the backend behind a
 * loading dialog, closing the screen on success and showing an error dialog on failure.
 */
package io.ralbetia.padamvx.userinfo.account.editfavorites

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PFavorites
import io.ralbetia.models.backend.PPosition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.getColorCompat
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.show
import kotlinx.android.synthetic.main.activity_edit_user_favorites.*

class EditUserFavoritesActivity: ActivityNode(), FavoriteDelegate {
    override val name = "Activity_EDIT_FAVORITE"

    companion object {
        /**
         * Keys of the extras handed to the autocomplete page: the current address text and the
         * tapped row's position.
         */
        private const val EXTRA_INPUT = "extra-input"
        private const val EXTRA_FAVORITE_POSITION = "extra-favorite-position"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_favorites)

        initView()
    }

    override fun onResume() {
        // Runs on every return to this screen and also right after onCreate's own call, so on
        // first launch the adapter is built twice.
        initFavorites(retrieveUserFavorites())
        super.onResume()
    }

    override fun onClickFavorite(favorite: PPosition?, position: Int){
        val extras = HashMap<String, Any>()
        // A null favorite sends only the position, and a favorite with a null address sends an
        // empty string as input.
        if (favorite != null) {
            extras[EXTRA_INPUT] = favorite.address ?: ""
        }
        extras[EXTRA_FAVORITE_POSITION] = position
        navigateTo(Nodes.autoCompletePage, extras)
    }

    private fun initView(){
        initFavorites(retrieveUserFavorites())
        initInformation()
        initConfirmButton()
    }

    private fun initFavorites(favorites: PFavorites){
        recycler_favorites.layoutManager = LinearLayoutManager(this)
        recycler_favorites.adapter = EditUserFavoritesAdapter(
            this,
            favorites,
            this
        )
    }
 
    private fun initInformation(){
        initInformationIcon()
        initInformationText()
    }

    private fun initInformationIcon(){
        imageview_favorites_info.setImageDrawable(getDrawable(R.drawable.ic_information))
        imageview_favorites_info.drawable.setTint(getColorCompat(R.color.colorGrayLight))
    }

    private fun initInformationText(){
        tv_favorites_info.text = getString(R.string.LABEL_REQUIRE_ADDRESS)
    }

    private fun initConfirmButton(){
        btn_user_info_validate.text = getString(R.string.ACTION_CONFIRM)
        manageConfirmButton()
    }

    private fun manageConfirmButton(){
        btn_user_info_validate.setOnClickListener {
            // Index 0 is sent as home and index 1 as office, so the adapter's order decides which
            // is which.
            val home = (recycler_favorites.adapter!! as EditUserFavoritesAdapter).getItem(0)
            val office = (recycler_favorites.adapter!! as EditUserFavoritesAdapter).getItem(1)
            val dialog = Toolbox.showLoadingDialog(this)
            Ralbetia.api.setFavorite(home,office,{ _, _->
                dialog.dismiss()
                finish()
            },{ error, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(this,error,null,null,null,getString(R.string.ACTION_OK))
            })
        }
    }

    private fun showInformation(){
        imageview_favorites_info.show()
        tv_favorites_info.show()
    }

    private fun hideInformation(){
        imageview_favorites_info.hide()
        tv_favorites_info.hide()
    }

    private fun retrieveUserFavorites(): PFavorites{
        // Besides returning the favorites, this toggles the hint: it is hidden only when both home
        // and office are set and shown if either is null.
        val userFavorites = Ralbetia.userFavorites
        if(userFavorites.home!=null && userFavorites.office!=null){
            hideInformation()
        }
        else{
            showInformation()
        }

        return userFavorites
    }
}
