/*
 * Provides an abstract drawer-based activity that builds the side menu, handles its selection,
 * back navigation and header clicks, and reads deeplink extras from its launch intent. onCreate
 * runs a fixed sequence: it collects the menu nodes into `nodes`, then builds the header, the
 * drawer toggle and the territory block, then builds the adapter from those nodes. Later clicks
 * and selections all go through the shared adapter and `closeDrawer`, then call `navigateTo`.
 * Wallet balance changes reach the adapter through the wallet subscription made at the start of
 * onCreate.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.Ralbetia
import io.ralbetia.interfaces.CreditWalletListenerDelegate
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.BuildConfig
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.MenuNavigationAdapter
import io.ralbetia.padamvx.navigation.MenuNavigationListener
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.userinfo.account.header.HeaderMenu
import io.ralbetia.padamvx.userinfo.account.territory.TerritoryThumbnailView
import io.ralbetia.ralbetia_android_design_system_module.hide
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

import java.util.HashMap

abstract class ActivityMenuNode :
    FragmentNavigableActivity(),
    NavigationNode,
    MenuNavigationListener,
    CreditWalletListenerDelegate {

    /**
     * Stays null when the app is not multi-territory, which makes `updateTerritoryIfNeeded` a
     * no-op in that case.
     */
    private var mCurrentTerritoryThumbnailView: TerritoryThumbnailView? = null
    var mHeaderMenuView: HeaderMenu? = null
    /**
     * Set only by `setupMenuNavigationView`, so any use before onCreate finishes throws.
     */
    private lateinit var mMenuNavigationAdapter: MenuNavigationAdapter

    private val SCREEN_NAME = PVXAnalyticsManager.Screen.MENU.rawValue()

    /**
     * Built once in onCreate, and the adapter is given this same list. `isOnHome` treats its first
     * element as the home node.
     */
    private val nodes = arrayListOf<MenuNavigationNode>()
    /**
     * Read once when the activity is constructed, so a later change to the parameter does not
     * switch the territory block on or off.
     */
    private val hasMultiTerritory = ParametersManager.isMultiTerritory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribes before any view exists, and the wallet callback dereferences the lateinit
        // adapter, so a balance change arriving before `setupMenuNavigationView` would fail.
        subscribeToWalletTool()
        setContentView(R.layout.activity_main)

        title = Nodes.getPageName(this.name, this)

        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        // The node list must be filled before `setupMenuNavigationView` hands it to the adapter.
        getMenuNodes()
        // The header is created before the drawer toggle, whose open callback refreshes it.
        setupHeaderView()
        setupDrawerListener(toolbar, layout)

        // display Territory Menu Tab
        if (hasMultiTerritory) {
            showCurrentTerritoryView()
        } else {
            hideCurrentTerritoryView()
        }

        // Runs after the toggle's `syncState`, so the menu drawable set here is the last indicator
        // applied to the action bar.
        setDrawerIcon()
        setupMenuNavigationView()
        setVersionNumber()
        // The debug-settings entry is offered in debug builds only.
        if (BuildConfig.DEBUG) manageDebugSettings() else hideDebugSettings()
    }

    override fun onResume() {
        // Refreshes the territory name before the base resume, which covers a return from the
        // territory selection page.
        updateTerritoryIfNeeded()
        super.onResume()
    }

    override fun onBackPressed() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Checks run in priority order. An open drawer is closed first; otherwise any screen other
        // than home returns to the first menu entry; only on home does back leave the app by
        // finishing the whole task's activities.
        when {
            layout.isDrawerOpen(GravityCompat.START) -> {
                closeDrawer()
            }
            !isOnHome() -> {
                mMenuNavigationAdapter.goToFirst()
            }
            else -> {
                finishAffinity()
            }
        }
    }

    // ------------------------------------
    // User Interactions
    // ------------------------------------

    override fun onClickHeader(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        goToAccountPage()
        // The account page is not a menu row, so -1, a position no row has, is passed along with
        // the request to clear the selection.
        deSelectAllMenuItems(-1)
    }

    override fun onClickTerritoryItem(fieldTag: String) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)
        goToChangeTerritoryPage()
    }

    override fun onSelectedItem(
        node: MenuNavigationNode,
        selectedItemPosition: Int,
        fieldTag: String
    ) {
        Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, fieldTag)

        // The title is set, the selection updated and the drawer closed before navigating, so the
        // new page appears under the right title with the drawer shut.
        setPageTitle(node.name)
        deSelectAllMenuItems(selectedItemPosition)
        closeDrawer()
        navigateTo(node)
    }

    // ------------------------------------
    // Credit Wallet Change Listener
    // ------------------------------------

    override fun onCreditWalletChange(newAmount: Double) {
        // The adapter gets the new amount and then a full refresh, so every row is redrawn with
        // it.
        mMenuNavigationAdapter.creditsAmount = newAmount
        mMenuNavigationAdapter.notifyDataSetChanged()
    }

    private fun subscribeToWalletTool() {
        Ralbetia.walletTool.setCreditWalletSubscribers(this)
    }

    // --------------------------------
    // Subviews
    // --------------------------------

    fun forceSelectedItem(node: MenuNavigationNode) {
        setPageTitle(node.name)
        mMenuNavigationAdapter.selectNode(node.name)
        setDrawerIcon()
        manageMenuButton()
        closeDrawer()
    }

    fun manageMenuButton() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            openDrawer()
        }
    }

    private fun setDrawerIcon() {
        val iconOpenDrawer = ContextCompat.getDrawable(this, R.drawable.ic_menu)
        // Forced unwrap: this relies on `setSupportActionBar` having been called earlier in
        // onCreate.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(iconOpenDrawer)
    }

    private fun setupHeaderView() {
        val headerView = findViewById<ConstraintLayout>(R.id.block_header)

        mHeaderMenuView = HeaderMenu(
            this,
            headerView,
            this
        )
    }

    /**
     * Reads the area name at creation time; `updateTerritoryIfNeeded` keeps it current afterwards.
     */
    private fun setupCurrentTerritoryView() {
        val areaName = ParametersManager.currentTerritoryParams.geography.areaName
        val headerView = findViewById<ConstraintLayout>(R.id.block_current_territory)

        mCurrentTerritoryThumbnailView = TerritoryThumbnailView(
            this,
            headerView,
            areaName,
            this
        )
    }

    private fun showCurrentTerritoryView() {
        val blockCurrentTerritory = findViewById<ConstraintLayout>(R.id.block_current_territory)
        blockCurrentTerritory.show()
        setupCurrentTerritoryView()
    }

    private fun hideCurrentTerritoryView() {
        val blockCurrentTerritory = findViewById<ConstraintLayout>(R.id.block_current_territory)
        // The block is removed rather than merely hidden, so it takes up no space in the layout.
        blockCurrentTerritory.remove()
    }

    private fun getMenuNodes() {
        // Home is added first and ahead of the configured names, which is what `isOnHome` and
        // `goToFirst` rely on. Nodes that are not MenuNavigationNode are skipped silently.
        val home = Nodes.getNodeFor("Home_MAP")
        (home as? MenuNavigationNode)?.let {
            nodes.add(it)
        }

        for (nodeName in BuildConfig.NODE_NAMES) {
            (Nodes.getNodeFor(nodeName) as? MenuNavigationNode)?.also { navNode ->
                // wallet entries are only listed when payment is enabled
                if (!ParametersManager.currentTerritoryParams.paymentFeatures.isEnable) {
                    if (!nodeName.contains("WALLET")) {
                        nodes.add(navNode)
                    }
                } else {
                    nodes.add(navNode)
                }
            }
        }
    }

    private fun setupMenuNavigationView() {
        mMenuNavigationAdapter =
            MenuNavigationAdapter(this, nodes, this, Ralbetia.walletTool.creditBalance)

        val recyclerView = findViewById<RecyclerView>(R.id.block_menu_items)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mMenuNavigationAdapter
    }

    private fun setupDrawerListener(toolbar: Toolbar, drawerLayout: DrawerLayout) {
        val actionBarDrawerListener = object : ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.NAVIGATION_DRAWER_OPEN,
            R.string.NAVIGATION_DRAWER_CLOSE
        ) {
            override fun onDrawerOpened(drawerView: View) {
                // The user info is refreshed on every open, so the header reflects changes made
                // since the last time the drawer was shown.
                mHeaderMenuView?.updateUserInfo()
                super.onDrawerOpened(drawerView)
            }
        }

        drawerLayout.addDrawerListener(actionBarDrawerListener)
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerListener.syncState()
    }

    // --------------------------------
    // Utils
    // --------------------------------

    private fun updateTerritoryIfNeeded() {
        mCurrentTerritoryThumbnailView?.updateCurrentTerritory(
            ParametersManager.currentTerritoryParams.geography.areaName
        )
    }

    private fun goToAccountPage() {
        closeDrawer()
        // The title is set to the account page name, which is how `isOnHome` later tells the
        // account page apart from home.
        setPageTitle(Nodes.accountPage.name)
        navigateTo(Nodes.accountPage)
    }

    private fun goToChangeTerritoryPage() {
        navigateTo(Nodes.territorySelectionPage)
    }

    private fun closeDrawer() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        layout.closeDrawer(GravityCompat.START)
    }

    private fun openDrawer() {
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        layout.openDrawer(GravityCompat.START)
    }

    private fun setPageTitle(nodeName: String) {
        title = Nodes.getPageName(nodeName, this)
    }

    private fun manageDebugSettings() {
        initDebugSettingsTitle()
        manageOnClickDebugSettings()
    }

    private fun hideDebugSettings() {
        val debugSettingsBlockView = findViewById<ConstraintLayout>(R.id.block_debug_settings)
        debugSettingsBlockView.hide()
    }

    private fun initDebugSettingsTitle() {
        // The title view is looked up twice: once to set its text and bold style, and again to set
        // its color.
        findViewById<TextView>(R.id.tv_settings_title).apply {
            text = "Paramètres"
        }.setBoldText()

        findViewById<TextView>(R.id.tv_settings_title).apply {
            setTextColor(ContextCompat.getColor(this@ActivityMenuNode, R.color.colorText))
        }
    }

    private fun manageOnClickDebugSettings() {
        findViewById<ConstraintLayout>(R.id.block_debug_settings).setOnClickListener {
            closeDrawer()
            navigateTo(Nodes.debugSettingsPage)
        }
    }

    private fun setVersionNumber() {
        findViewById<TextView>(R.id.tv_version_number).apply {
            text = "v2.7.0.54"

            setTextColor(ContextCompat.getColor(this@ActivityMenuNode, R.color.colorLightGrey))
            textSize = 13F
            typeface = ResourcesCompat.getFont(this@ActivityMenuNode, R.font.nunito)
        }
    }

    private fun deSelectAllMenuItems(selectedPosition: Int) {
        mMenuNavigationAdapter.deselectAll(selectedPosition)
    }

    /**
     * This screen counts as home only when the selected node is the first one (home) and the title
     * is not the account page title.
     */
    private fun isOnHome(): Boolean {
        // Home means the adapter's current node is the first list entry. Equality with
        // `firstOrNull` also matches when both are null.
        if (mMenuNavigationAdapter.getCurrentNode() != nodes.firstOrNull()) {
            return false
        }

        // The account page leaves the home row selected, so the title check is what stops back
        // from exiting the app there.
        return title != Nodes.getPageName(Nodes.accountPage.name, this)
    }

    //---------------------
    // Deeplink functions
    //---------------------

    fun getData(): HashMap<String, Any>? = intent.getSerializableExtra(EXTRA_HASHMAP) as? HashMap<String, Any>

    fun hasDeeplinkData(): Boolean {
        // Missing data, a missing path, or a path that is not a String all give false, as does an
        // empty path.
        val path = getData()?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_PATH) as? String ?: return false
        return !path.isNullOrEmpty()
    }

    /**
     * Returns the map nested under the deeplink data key, or null when there is none or the value
     * has another type.
     */
    fun getDeeplinkData() = getData()?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_DATA) as? HashMap<String, Any>

    /**
     * Copies the nested deeplink entries into the outer intent map, where a nested entry replaces
     * an outer one with the same key. For example, outer {path: "home", data: {request_id: 5}}
     * becomes {path: "home", data: {...}, request_id: 5}. The nested map stays under its key.
     */
    fun unWrapDeeplinkData(): HashMap<String, Any>? {
        val deeplinkDataTemp = getDeeplinkData() ?: return null

        // When the outer map is missing this returns null, removing the nested-data key from the
        // nested map first.
        val result = getData() ?: return null.also { deeplinkDataTemp.remove(DeeplinkDispatcher.EXTRA_DEEPLINK_DATA) }

        deeplinkDataTemp.forEach {
            result[it.key] = it.value
        }

        return result
    }

    companion object {
        const val EXTRA_HASHMAP = "extra-hashmap"
    }
}
