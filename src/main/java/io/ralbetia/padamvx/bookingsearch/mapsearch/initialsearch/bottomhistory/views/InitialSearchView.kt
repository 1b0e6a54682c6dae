/*
 * Builds the home screen's initial search panel inside a given parent. It inflates the layout,
 * sets the destination hint and click handling on the search field, and creates the geolocation
 * button block. Clicks on the search field are logged against the HOME screen name and then passed
 * to the InputDelegate.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import io.ralbetia.Ralbetia
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSearchType
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.InputDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.initialsearch.bottomhistory.bottomsheet.LocationButtonDelegate
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.utils.views.GeolocationButtonView
import io.ralbetia.utils.stringTag

class InitialSearchView(private val context: Context, private val locationListener: LocationButtonDelegate, private val inputListener: InputDelegate, parent: ViewGroup)
{
    companion object
    {
        private val SCREEN_NAME = PVXAnalyticsManager.Screen.HOME.rawValue()
    }

    val view: View

    init
    {
        // With attachToRoot true, inflate adds the layout to parent and returns parent itself, so
        // view is the parent group and later findViewById calls search all of it.
        view = LayoutInflater.from(context).inflate(R.layout.view_initial_search, parent, true)
        initView()
    }

    fun initView()
    {
        initSearchField()
        initGeolocationView()
    }

    private fun initSearchField()
    {
        manageOnClickSearchField()
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setHint(context.getString(R.string.PLACEHOLDER_DESTINATION))
    }

    private fun initGeolocationView()
    {
        GeolocationButtonView(context, view.findViewById<ConstraintLayout>(R.id.block_geolocation_btn), locationListener, SCREEN_NAME)
    }

    private fun manageOnClickSearchField()
    {
        view.findViewById<PUITextviewSearchType>(R.id.tv_search_to).setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(view: View)
            {
                // Tracking is skipped when analyticsManager is null, but onClickInput still runs.
                // The tag comes from the clicked view, which shadows the outer view property.
                Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, view.stringTag())
                inputListener.onClickInput()
            }
        })
    }
}
