/*
 * Builds a cancellation form inside a given container: a bold prompt, a spinner of reasons and a
 * comment box that appears only for the last reason. The constructor replaces the container's
 * children with the inflated form, then fills the spinner and attaches a selection listener. The
 * comment box is created on the first pick of the last reason and is shown or hidden on later
 * picks. Callers read getSelectedReason and getComment and pass them to commentCancelledBooking.
 * That method sends them through Ralbetia.api under a loading dialog and reports the outcome
 * through the callbacks.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat

import io.ralbetia.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.views.CommentView
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

import kotlinx.android.synthetic.main.view_cancellation_form.view.*

class CancellationForm(
    private val context: Context,
    parent: ViewGroup,
    booking: PBooking,
    private val cancelationReasons: List<String>
) {
    private val view =
        LayoutInflater.from(context).inflate(
            R.layout.view_cancellation_form,
            parent,
            false
        )

    // It is lateinit because it is built only when the last reason is first selected, and every
    // read checks isInitialized first.
    private lateinit var commentView : CommentView

    init {
        // Here the form is attached before its contents are set up, and removeAllViews leaves it
        // as the container's only child.
        parent.removeAllViews()
        parent.addView(view)
        initView(booking, cancelationReasons)
    }

    private fun initView(booking: PBooking, cancelationReasons: List<String>) {
        initCancelReasonTitle()
        initReasons(cancelationReasons)
    }

    private fun initCancelReasonTitle() {
        view.tv_cancel_reason_title.text = context.getString(R.string.LABEL_EXPLAIN_WHY)
        view.tv_cancel_reason_title.setTextColor(ContextCompat.getColor(view.context, R.color.colorText))
        view.tv_cancel_reason_title.typeface = Typeface.DEFAULT_BOLD
    }

    private fun initReasons(cancelationReasons: List<String>) {
        // Spinner positions match indexes in cancelationReasons, which both the selection listener
        // and getSelectedReason rely on when they index the list by position.
        val dataAdapter = ArrayAdapter<String>(
            view.context,
            R.layout.ralbetia_spinner_text,
            cancelationReasons
        )
        view.spinner_cancelation_reasons.adapter = dataAdapter
        manageOnReasonSelected()
    }

    private fun initCommentSection(){
        // The new comment view is placed into block_comment, the same container that show and hide
        // act on.
        commentView = CommentView(view.context, view.block_comment)
    }

    private fun manageOnReasonSelected() {
        view.spinner_cancelation_reasons.onItemSelectedListener = object:
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The last reason lets the user write a free comment
                when(cancelationReasons[position]){
                    // This compares text, not position, so an earlier reason whose text equals the
                    // last one also opens the comment box.
                    cancelationReasons.last() -> showCommentSection()
                    else -> hideCommentSection()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    private fun hideCommentSection() {
        // The box is only hidden: the CommentView and its text are kept, so getComment still
        // returns earlier text after the user picks another reason.
        view.block_comment.remove()
    }

    private fun showCommentSection() {
        // The comment box is built once and shown again on later picks of the last reason, so boxes do not stack.
        if (!this::commentView.isInitialized) initCommentSection()
        if (this::commentView.isInitialized) {
            view.block_comment.show()
        }
    }

    fun commentCancelledBooking(
        bookingId: Int,
        reason: String,
        comment: String?,
        success: () -> Unit,
        failure: ((error: String, errorCode: Int) -> Unit)? = null
    ) {
        // context must be an Activity here, otherwise the cast throws before any request is sent.
        Toolbox.hideSoftKeyboard(context as Activity)
        // Each callback dismisses this dialog first. On success, the toast shows the value passed
        // to onSuccess; on error, a dialog shows the message before the optional failure callback
        // runs.
        val progressDialog = Toolbox.showLoadingDialog(context)
        Ralbetia.api.commentCancelledBooking(
            bookingId,
            reason,
            comment,
            onSuccess = {
                progressDialog.dismiss()
                Toolbox.showToast(context, it, Toast.LENGTH_SHORT)
                success()
            },
            onError = { error, code ->
                progressDialog.dismiss()
                Toolbox.showErrorDialog(context, error, dialogPositiveTitle = context.getString(R.string.ACTION_OK))
                failure?.invoke(error, code)
            }
        )
    }

    // The spinner's current position indexes the list directly, so a selection must exist and the
    // reasons list must not be empty.
    fun getSelectedReason(): String {
        return cancelationReasons[view.spinner_cancelation_reasons.selectedItemPosition]
    }

    // Returns null when the last reason was never chosen, because the comment box was never built.
    fun getComment(): String? =
        if (this::commentView.isInitialized) commentView.getComment() else null

    fun getView(): View = view
}
