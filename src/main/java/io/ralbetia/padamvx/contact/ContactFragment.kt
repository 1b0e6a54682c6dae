/*
 * Builds the help menu from two lists, contact entries and terms, each shown in its own
 * RecyclerView by an inner adapter that passes this fragment as the click delegate. Which rows
 * exist depends on ParametersManager when the view is created. A click is routed by the view's tag
 * either to the feedback page or to the help web page, with a title and a URL that are read again
 * at click time.
 */
package io.ralbetia.padamvx.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.views.contact.ItemContact
import io.ralbetia.padamvx.utils.views.contact.ItemContactDelegate
import io.ralbetia.padamvx.utils.views.contact.ItemContactVH
import io.ralbetia.padamvx.utils.views.contact.TermContact
import io.ralbetia.padamvx.utils.views.contact.TermContactDelegate
import io.ralbetia.padamvx.utils.views.contact.TermContactVH

/**
 * The help and contact menu page: write to us, the territory's service and zone pages, the terms of use.
 */
class ContactFragment : NewInstanceFragment(), ItemContactDelegate, TermContactDelegate {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contact, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_contact).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ContactAdapter(getContacts())
        }
        view.findViewById<RecyclerView>(R.id.recycler_terms).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TermAdapter(getTerms())
        }
    }

    private fun getContacts(): List<ItemContact> {
        val context = requireContext()
        // The feedback row is always present. The service and zone rows appear only when their
        // territory parameter is non-null, and listOfNotNull drops the missing ones. For example,
        // with a service parameter but no zone parameter the list is feedback, then service.
        return listOfNotNull(
            ItemContact(ContextCompat.getDrawable(context, R.drawable.ic_menu_contact), getString(R.string.TITLE_CONTACT), TAG_FEEDBACK),
            ParametersManager.currentTerritoryInfoServiceParam?.let {
                ItemContact(ContextCompat.getDrawable(context, R.drawable.ic_banner_information), getString(R.string.ACTION_INFO_SERVICE), TAG_SERVICE)
            },
            ParametersManager.currentTerritoryInfoZoneParam?.let {
                ItemContact(ContextCompat.getDrawable(context, R.drawable.ic_geoloc), getString(R.string.ACTION_INFO_ZONE), TAG_ZONE)
            }
        )
    }

    private fun getTerms(): List<TermContact> =
        if (ParametersManager.serverParameters.contact.cvgUrl.isEmpty()) emptyList()
        else listOf(TermContact(getString(R.string.LABEL_TERMS_OF_USE), TAG_TERMS))

    override fun onClickView(view: View) {
        // The tag is matched against the four TAG constants the items were built with; any other
        // tag does nothing.
        when (view.tag) {
            TAG_FEEDBACK -> navigateTo(Nodes.contactFeedbackPage)
            // If the parameter has become null since the rows were built, openHelpPage does
            // nothing.
            TAG_SERVICE -> openHelpPage(getString(R.string.ACTION_INFO_SERVICE), ParametersManager.currentTerritoryInfoServiceParam)
            TAG_ZONE -> openHelpPage(getString(R.string.ACTION_INFO_ZONE), ParametersManager.currentTerritoryInfoZoneParam)
            TAG_TERMS -> openHelpPage(getString(R.string.LABEL_TERMS_OF_USE), ParametersManager.serverParameters.contact.cvgUrl)
        }
    }

    private fun openHelpPage(title: String, url: String?) {
        url ?: return
        // The help web page gets the title and the URL under these two keys.
        navigateTo(Nodes.helpWebViewPage, hashMapOf("extra-page-title" to title, "extra-url" to url))
    }

    /**
     * Being inner lets it hand this fragment to each holder as the click delegate.
     */
    private inner class ContactAdapter(private val items: List<ItemContact>) : RecyclerView.Adapter<ItemContactVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemContactVH(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false), this@ContactFragment)
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: ItemContactVH, position: Int) = holder.bindView(items[position])
    }

    /**
     * Works like ContactAdapter, but for term rows, with the fragment serving as their
     * TermContactDelegate.
     */
    private inner class TermAdapter(private val items: List<TermContact>) : RecyclerView.Adapter<TermContactVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TermContactVH(LayoutInflater.from(parent.context).inflate(R.layout.item_term_contact, parent, false), this@ContactFragment)
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: TermContactVH, position: Int) = holder.bindView(items[position])
    }

    /**
     * These tags both label the items and select the action in onClickView, so each must stay
     * distinct.
     */
    companion object {
        private const val TAG_FEEDBACK = "contact_feedback"
        private const val TAG_SERVICE = "contact_info_service"
        private const val TAG_ZONE = "contact_info_zone"
        private const val TAG_TERMS = "contact_terms"
    }
}
