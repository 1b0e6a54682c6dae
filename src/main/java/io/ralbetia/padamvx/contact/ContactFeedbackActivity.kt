/*
 * Takes a comment from a CommentView and, on send, offers it to the apps that handle mailto links,
 * with the contact title as subject. The page then closes.
 */
package io.ralbetia.padamvx.contact

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.CommentView

/**
 * The feedback form: the message is handed to the user's mail app.
 */
class ContactFeedbackActivity : ActivityNode() {
    override val name = "Activity_CONTACT_FEEDBACK"

    private lateinit var commentView: CommentView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_feedback)
        commentView = CommentView(this, findViewById<ViewGroup>(R.id.block_comment))
        findViewById<Button>(R.id.btn_send).setOnClickListener { send() }
    }

    private fun send() {
        val message = commentView.getComment()
        // A null or blank comment is ignored and the page stays open.
        if (message.isNullOrBlank()) return
        // The bare mailto URI names no recipient, and SENDTO with it narrows the choice to apps
        // that handle mailto links.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.TITLE_CONTACT))
            .putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(intent, getString(R.string.TITLE_CONTACT)))
        // The page finishes as soon as the chooser starts, whether or not a mail is then sent.
        finish()
    }
}
