package com.global.base.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.widget.EditText
import com.global.base.json.account.MemberJson

/**
 * "@name " mentions in an input: newSpannable builds one in atColor, init makes backspace delete
 * a whole mention, removeAtFriend takes one out again.
 */
class AtEditTextHelper {
    var atColor: Int = Color.BLUE

    /**
     * Marks the "@name" part of a mention of the member with id friendId.
     */
    class AtSpan(color: Int, val friendId: Long?) : ForegroundColorSpan(color)

    fun init(editText: EditText?) {
        editText ?: return
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_DEL || event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            val text = editText.text ?: return@setOnKeyListener false
            val cursor = editText.selectionStart
            if (cursor != editText.selectionEnd) return@setOnKeyListener false
            for (span in text.getSpans(0, text.length, AtSpan::class.java)) {
                val start = text.getSpanStart(span)
                // The mention ends one past the span, at its trailing space.
                val end = minOf(text.getSpanEnd(span) + 1, text.length)
                if (cursor in (start + 1)..end) {
                    text.removeSpan(span)
                    text.delete(start, end)
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    fun newSpannable(context: Context, member: MemberJson): Spannable {
        val name = "@" + (member.name?.trim() ?: "")
        val spannable = SpannableString("$name ")
        spannable.setSpan(AtSpan(atColor, member.id), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Deletes the mention of member from the input, if it is there.
     */
    fun removeAtFriend(editText: EditText?, member: MemberJson) {
        val text = editText?.text ?: return
        for (span in text.getSpans(0, text.length, AtSpan::class.java)) {
            if (span.friendId == member.id) {
                val start = text.getSpanStart(span)
                val end = minOf(text.getSpanEnd(span) + 1, text.length)
                text.removeSpan(span)
                text.delete(start, end)
                return
            }
        }
    }
}
