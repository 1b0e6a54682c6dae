/*
 * Shows a URL in a WebView inside an activity whose action bar has the up button enabled. onCreate
 * reads a serialized map from the intent, takes the page title and URL from it, sets the title,
 * then configures and loads the WebView. URLs ending in ".pdf" go through a viewer prefix; other
 * URLs load directly with the wide viewport turned on. A loading dialog opened before loading is
 * dismissed from the WebViewClient's onPageFinished callback, which also shows the loaded URL as
 * the subtitle.
 */
package io.ralbetia.padamvx.map.assistancemap

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.Toolbox
import kotlinx.android.synthetic.main.activity_webview_info.*

/*
* Purpose : This class makes it possible to display a web page or a pdf
* over an android Webview.
*/
class HelpWebviewActivity : ActivityNode() {
    override val name = "Activity_HELP_WEBVIEW"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_info)
        // The intent must carry a HashMap under "extra-hashmap"; if that extra is missing, casting
        // null to a non-null map throws.
        @Suppress("UNCHECKED_CAST")
        val data = intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>
        // Both values must be Strings or the casts throw.
        val pdfUrl = data[EXTRA_URL] as String
        val pageTitle = data[EXTRA_PAGE_TITLE] as String

        initView(pageTitle, pdfUrl)
    }

    private fun initView(pageTitle: String, pdfUrl: String) {
        initTitle(pageTitle)
        initWebViewPage(pdfUrl)
    }

    private fun initTitle(pageTitle: String) {
        // Both calls assert that an action bar exists, so the activity's theme has to provide one.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = pageTitle
    }

    internal fun initWebViewPage(pdfUrl: String) {
        // The WebViewClient below keeps hold of this dialog so that it can dismiss it when a page
        // finishes.
        val alertDialog = Toolbox.showLoadingDialog(this)
        var pageIsLoaded = false
        webview_viewer.invalidate()
        webview_viewer.settings.javaScriptEnabled = true
        webview_viewer.settings.loadWithOverviewMode = true
        webview_viewer.settings.builtInZoomControls = true
        webview_viewer.settings.displayZoomControls = false
        loadUrl(pdfUrl)

        webview_viewer.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageIsLoaded = true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Each finished load, reloads included, overwrites the subtitle with the URL
                // actually loaded, so a PDF shows the viewer prefix in the subtitle.
                supportActionBar!!.subtitle = url
                // An empty title means the page was not loaded, so try again
                if (view.title == "") {
                    view.reload()
                } else {
                    alertDialog.dismiss()
                }
            }
        }
    }

    private fun loadUrl(pdfUrl: String) {
        // Only the suffix is checked, so "doc.pdf?x=1" is treated as a web page, while "doc.pdf"
        // is appended unencoded after the viewer prefix.
        if (pdfUrl.endsWith(".pdf")) {
            // Pdf files are displayed through the Google Docs viewer
            webview_viewer.loadUrl(PDF_CONTAINER_URL + pdfUrl)
        } else {
            webview_viewer.settings.useWideViewPort = true
            webview_viewer.loadUrl(pdfUrl)
        }
    }


    companion object {
        /**
         * These are keys inside the "extra-hashmap" map, not intent extra names, and they are
         * private, so callers must put the same literal strings into the map.
         */
        private val EXTRA_PAGE_TITLE = "extra-page-title"
        private val EXTRA_URL = "extra-url"
    }

    val PDF_CONTAINER_URL = "https://docs.google.com/viewer?embedded=true&url="

}
