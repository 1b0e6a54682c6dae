/*
 * Base fragment whose inputs are a serializable HashMap in its arguments under EXTRA_HASHMAP. It
 * gives access to the deeplink data nested in that map and to a PPopup that can be handed to a
 * CustomDialogView.
 */
package io.ralbetia.padamvx.navigation.nodes

import androidx.fragment.app.Fragment
import io.ralbetia.models.backend.PPopup
import io.ralbetia.padamvx.navigation.deeplinks.DeeplinkDispatcher
import io.ralbetia.padamvx.utils.views.CustomDialogView

open class NewInstanceFragment : Fragment() {

    companion object {
        const val EXTRA_HASHMAP = "extra-hashmap"
        const val EXTRA_POPUP = "extra-popup"

        fun newInstance(): NewInstanceFragment {
            return NewInstanceFragment()
        }
    }

    fun getData() : HashMap<String, Any?>? {
        // Null when there are no arguments, or when the entry is missing or is not a HashMap.
        return arguments?.getSerializable(EXTRA_HASHMAP) as? HashMap<String, Any?>
    }

    fun getDeeplinkData() : HashMap<String, Any?>? {
        return getData()?.get(DeeplinkDispatcher.EXTRA_DEEPLINK_DATA) as? HashMap<String, Any?>
    }

    fun manageCustomPopupIfNeeded(parentScreenName : String) {
        val map = arguments?.getSerializable(EXTRA_HASHMAP) as? HashMap<String, Any?>
        map?.let {
            // Looked up with ActivityNode.EXTRA_POPUP, which has the same value as this class's
            // EXTRA_POPUP; a missing or non-PPopup entry shows nothing.
            val popup = it[ActivityNode.EXTRA_POPUP] as? PPopup
            showCustomPopupIfNeeded(popup, parentScreenName)
        }
    }

    fun showCustomPopupIfNeeded(popup : PPopup?, parentScreenName : String) {
        popup?.let {
            // requireActivity throws if the fragment is not attached to an activity.
            CustomDialogView(requireActivity(), it, parentScreenName)
        }
    }
}
