/*
 * Shows text cut to maxLine lines with ELLIPSE appended, and swaps between that collapsed form and
 * the full text when isCollapsed changes. setShowText measures the cut, stores both forms and
 * tells the listener through showDown whether truncation happened. CollapseLayout uses that report
 * to show its toggles.
 */
package com.global.live.widget.collapse

import android.content.Context
import android.util.AttributeSet
import com.global.base.utils.EmojiUtils
import com.global.base.utils.UIUtils
import com.global.live.widget.FakeBoldTextView

class CollapsedTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FakeBoldTextView(context, attrs, defStyle) {
    /**
     * Only swaps between the stored texts, so before setShowText has run both are null.
     */
    var isCollapsed = true
        set(isCollapsed) {
            field = isCollapsed
            if (field) {
                text = collapsedCs
            } else {
                text = fullText
            }
        }
    var maxLine = 3
    private var collapsedCs: CharSequence? = null
    private var fullText: String? = null
    fun setShowText(text: String?) {
        fullText = text
        if (maxLine > 0) {
            val paint = paint
            // Uses the screen width less 32dp and the view's horizontal padding, not the view's
            // measured width.
            val width = UIUtils.getScreenWidth() - UIUtils.dpToPx(32f) - paddingRight - paddingLeft
            try {
                val pair = UIUtils.truncateText(text, paint, width, maxLine, ELLIPSE)
                if (pair.first) {
                    // The cut is where UIUtils's truncated string ends before ELLIPSE. For
                    // example, with index 10, text[9] an emoji char and text[8] not, index becomes
                    // 9 and that char is dropped.
                    var index = pair.second.length - ELLIPSE.length
                    if (!text.isNullOrEmpty()) {
                        if (text.length > index && index >= 2) {
                            val isEmojiPre = EmojiUtils.isEmojiCharacter(text[index - 2])
                            val isEmojiLast = EmojiUtils.isEmojiCharacter(text[index - 1])
                            if (!isEmojiPre && isEmojiLast) {
                                index--
                            }
                        }
                    }
                    // Kept while expanded too, for collapsing this text later.
                    collapsedCs = text?.substring(0, index) + ELLIPSE
                    if (isCollapsed) {
                        setText(collapsedCs)
                    } else {
                        // false hides both toggles first, then true at the end shows tv_down,
                        // the toggle that collapses the text again.
                        onShowDownListener?.showDown(false)
                        setText(text)
                    }
                    onShowDownListener?.showDown(true)
                } else {
                    setText(text)
                    onShowDownListener?.showDown(false)
                }
            } catch (e: Exception) {
            }
        } else {
            setText(text)
            onShowDownListener?.showDown(false)
        }
    }

    private var onShowDownListener: OnShowDownListener? = null

    fun setOnShowDownListener(onShowDownListener: OnShowDownListener?) {
        this.onShowDownListener = onShowDownListener
    }


    interface OnShowDownListener {
        fun showDown(isShow: Boolean)
    }

    companion object {
        private const val ELLIPSE = "...　　　　"
    }
}
