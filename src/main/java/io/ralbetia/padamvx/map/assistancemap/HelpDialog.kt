/*
 * Shows a help popup whose info-zone and info-service entries appear only when the current
 * territory has a URL for them. A tap on an entry reports its title and URL to a
 * HelpDialogDelegate. The screen name travels in the fragment arguments so a recreated dialog can
 * rebuild itself, and in that case the listener is taken from the parent fragment. Opening the
 * dialog and each tap are tracked under the standard-popup view name.
 */
package io.ralbetia.padamvx.map.assistancemap

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import io.ralbetia.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show
import io.ralbetia.utils.stringTag

class HelpDialog : DialogFragment {

    /**
     * Set by the two-argument constructor or, after recreation, in onCreateDialog; it is read only
     * when an entry is tapped.
     */
    private lateinit var listener: HelpDialogDelegate
    private lateinit var parentScreenName: String
    /**
     * Resolves to "view_Standard-Popup".
     */
    val VIEW_NAME = PVXAnalyticsManager.View.STANDARD_POPUP.rawValue()

    private lateinit var mView: View

    private companion object {
        const val ARG_PARENT_SCREEN_NAME = "parent_screen_name"
    }

    /**
     * The system recreates the dialog (rotation, process restored) with this constructor; the
     * screen name then comes back from the arguments and the listener is the fragment that showed
     * the dialog.
     */
    constructor() : super()

    /**
     * Writing the arguments here is what lets the no-argument constructor path recover
     * parentScreenName later.
     */
    constructor(listener: HelpDialogDelegate, parentScreenName: String) : super() {
        this.listener = listener
        this.parentScreenName = parentScreenName
        arguments = Bundle().apply { putString(ARG_PARENT_SCREEN_NAME, parentScreenName) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An uninitialized listener means the system built the dialog. In that case the parent
        // fragment must implement HelpDialogDelegate and the argument must be present, otherwise
        // the cast or the !! throws.
        if (!::listener.isInitialized) {
            listener = parentFragment as HelpDialogDelegate
            parentScreenName = requireArguments().getString(ARG_PARENT_SCREEN_NAME)!!
        }
        // mView must be inflated before initView, which looks up all of its children.
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_help, null)
        initView()
        return AlertDialog.Builder(context!!)
                .setView(mView)
                .show()
    }

    private fun initView() {
        Ralbetia.analyticsManager?.track(VIEW_NAME, PAnalyticsManager.EventType.APPEAR, hashMapOf(
                Pair(PAnalyticsManager.DataType.FROM.content, parentScreenName),
                Pair(PAnalyticsManager.DataType.TYPE.content, context!!.getString(R.string.ABOUT))
        ))
        initTitle()
        // Both entries start hidden, and each is shown again only if its parameter below is
        // non-null, so a territory with neither URL shows just the title.
        mView.findViewById<TextView>(R.id.tv_help_info_zone).remove()
        mView.findViewById<TextView>(R.id.tv_help_info_service).remove()
        ParametersManager.currentTerritoryInfoServiceParam?.also { initInfoServiceAction(it) }
        ParametersManager.currentTerritoryInfoZoneParam?.also { initInfoZoneAction(it) }
    }

    private fun initTitle() {
        mView.findViewById<TextView>(R.id.tv_help_title).text = getString(R.string.LABEL_HELP)
        mView.findViewById<TextView>(R.id.tv_help_title).typeface = Typeface.DEFAULT_BOLD
        mView.findViewById<TextView>(R.id.tv_help_title).textSize = 18f
        mView.findViewById<TextView>(R.id.tv_help_title).setTextColor(ContextCompat.getColor(context!!, R.color.colorText))
    }

    private fun initInfoZoneAction(url: String) {
        val title = getString(R.string.ACTION_INFO_ZONE)
        mView.findViewById<TextView>(R.id.tv_help_info_zone).text = title
        mView.findViewById<TextView>(R.id.tv_help_info_zone).show()
        // The click is tracked with the view's tag before the listener is called.
        mView.findViewById<TextView>(R.id.tv_help_info_zone).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            manageInfoClicked(title, url)
        }
    }

    private fun initInfoServiceAction(url: String) {
        val title = getString(R.string.ACTION_INFO_SERVICE)
        mView.findViewById<TextView>(R.id.tv_help_info_service).text = title
        mView.findViewById<TextView>(R.id.tv_help_info_service).show()
        mView.findViewById<TextView>(R.id.tv_help_info_service).setOnClickListener {
            Ralbetia.analyticsManager?.trackClic(VIEW_NAME, it.stringTag())
            manageInfoClicked(title, url)
        }
    }

    /**
     * The dialog does not dismiss itself here; what happens next is left to the listener.
     */
    private fun manageInfoClicked(title: String, url: String) {
        listener.onInfoClicked(title, url)
    }
}
