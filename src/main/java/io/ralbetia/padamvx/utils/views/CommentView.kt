/*
 * Inflates a comment field capped at `limitChar` characters (500 by default) with a counter
 * reading "current/limit". A `TextWatcher` refreshes the counter after every edit and turns it red
 * once the cap is reached. `getComment` reads the field and reports an empty one as null.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class CommentView(private val context: Context, parent: ViewGroup, private val limitChar: Int = 500) {
    /**
     * With attachToRoot true, `inflate` returns the parent itself, so `view` is the parent and
     * lookups search its whole subtree.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, true)

    init {
        initView()
    }

    private fun initView() {
        initCommentSection()
        initLimitCharText()

        manageOnChangeCommentText()
    }

    private fun initCommentSection() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).hint = context.getString(R.string.PLACEHOLDER_COMMENT)
        view.findViewById<TextInputEditText>(R.id.edt_comment).textSize = 14f
        setLimitCharToComment()
    }

    private fun setLimitCharToComment() {
        // The length filter refuses input past the limit, so the length can reach `limitChar` but
        // never exceed it.
        val filterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(limitChar))

        view.findViewById<TextInputEditText>(R.id.edt_comment).filters = filterArray
    }

    private fun initLimitCharText() {
        view.findViewById<TextView>(R.id.tv_comment_limit).text = "0/$limitChar"
        view.findViewById<TextView>(R.id.tv_comment_limit).textSize = 12f
    }

    private fun updateLimitCharText(length: Int?) {
        length?.let {
            val limitCharText = setLimitCharTextColor(it)
            view.findViewById<TextView>(R.id.tv_comment_limit).text = limitCharText
        }
    }

    private fun setLimitCharTextColor(length: Int?): CharSequence {
        val limitCharText = "${length}/${limitChar}"

        // With the default limit, 499 characters shows a plain "499/500" while 500 shows "500/500"
        // in red.
        if (length == limitChar) {
            return Toolbox.getSpannable(
                    view.context,
                    limitCharText,
                    android.R.color.holo_red_light,
                    true,
                    limitCharText
            )
        }
        return limitCharText
    }

    private fun manageOnChangeCommentText() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLimitCharText(s?.length)
            }
        })
    }

    fun getComment(): String? {
        val textComment = view.findViewById<TextInputEditText>(R.id.edt_comment).text.toString()
        // An empty field maps to null; whitespace-only text is still returned as is.
        return if (textComment.isNotEmpty()) textComment else null
    }
}
