/*
 * Shows a three-page rides screen: upcoming, past and cancelled rides, each page a fragment with a
 * tab. setupViewPager fills a RidesTabAdapter and sets it on the ViewPager. initTab then links the
 * TabLayout to it, so the tabs are made from the adapter's pages. Each tab's label is then swapped
 * for a custom TextView, and a listener restyles those labels as the selection moves. The listener
 * casts each tab's customView to TextView, so it relies on the labels having been set first. Views
 * are looked up by id on each use, so all of this needs the fragment's view to exist.
 */
package io.ralbetia.padamvx.rideinfo.rides

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes

class RidesFragment : NewInstanceFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be on the ViewPager before setupWithViewPager runs in initTab.
        // Otherwise the TabLayout has no pages to make tabs from.
        setupViewPager()
        initTab()
    }

    private fun initTab() {
        // Builds one tab per adapter page and keeps tab selection and pager swipes in step.
        view!!.findViewById<TabLayout>(R.id.tab_rides).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager_rides))
        // Runs after the tabs exist, so tabCount and each tab's text come from the adapter pages.
        initTabLayoutView()
        manageOnSelectedTab()
    }

    private fun setupViewPager() {
        val ridesTabAdapter = RidesTabAdapter(childFragmentManager)
        // Nodes.getPageName must give a name for each key, or the !! throws NullPointerException.
        // The order of the add calls sets the page and tab order: upcoming, past, cancelled.
        ridesTabAdapter.add(Nodes.getPageName("Fragment_UPCOMING_RIDES", requireContext())!!, UpcomingRidesFragment())
        ridesTabAdapter.add(Nodes.getPageName("Fragment_PAST_RIDES", requireContext())!!, PastRidesFragment())
        ridesTabAdapter.add(Nodes.getPageName("Fragment_CANCELLED_RIDES", requireContext())!!, CancelledRidesFragment())
        view!!.findViewById<ViewPager>(R.id.viewPager_rides).adapter = ridesTabAdapter
    }

    private fun initTabLayoutView() {
        val tabCount: Int = view!!.findViewById<TabLayout>(R.id.tab_rides).tabCount
        for (tabPosition in 0 until tabCount) {
            val tab: TabLayout.Tab? = view!!.findViewById<TabLayout>(R.id.tab_rides)?.getTabAt(tabPosition)

            tab?.let {
                // A TextView of our own per tab lets selectTab and unSelectTab change its font
                // weight and colour.
                val tabTextView: TextView = TextView(activity!!)
                it.customView = tabTextView
                // This must come after customView is set. Attaching the view to the tab gives it
                // layout params, which are null on a new TextView.
                tabTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                tabTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                tabTextView.text = it.text
                tabTextView.gravity = Gravity.CENTER

                tabTextView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
                // Tab 0 is already selected before the listener is added, so no onTabSelected
                // fires for it. It is styled here by hand instead.
                if (tabPosition == 0) {
                    selectTab(tabTextView)
                }
            }
        }
    }

    private fun manageOnSelectedTab() {
        // Reselecting the current tab changes nothing, so onTabReselected is left empty.
        view!!.findViewById<TabLayout>(R.id.tab_rides).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Every tab got a TextView in initTabLayoutView. A null customView is simply
                // skipped by the safe calls.
                unSelectTab(tab.customView as TextView?)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moves the pager to the page at the tapped tab's index, since tab positions match
                // the adapter's page order.
                view!!.findViewById<ViewPager>(R.id.viewPager_rides).currentItem = tab.position
                selectTab(tab.customView as TextView?)
            }
        })
    }

    /**
     * The selected look is bold text in colorPrimary.
     */
    private fun selectTab(selectedTab: TextView?) {
        selectedTab?.setTypeface(null, Typeface.BOLD)
        selectedTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
    }

    /**
     * Restores the look each label starts with in initTabLayoutView: normal weight in colorText.
     */
    private fun unSelectTab(unselectedTab: TextView?) {
        unselectedTab?.setTypeface(null, Typeface.NORMAL)
        unselectedTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.colorText))
    }

}
