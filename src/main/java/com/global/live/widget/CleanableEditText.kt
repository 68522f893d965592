/*
 * A text watcher shows or hides the end drawable after every edit, and the touch handler checks
 * whether an ACTION_UP lands in that drawable's width at the end edge, which is the left edge in
 * RTL.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText whose end drawable (android:drawableEnd) is a clear button: it shows only while there
 * is text, and a tap on it empties the field and runs the clear listener.
 */
class CleanableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Read once at construction; hiding swaps the end slot to null, so this kept reference is what
     * puts the button back.
     */
    private val clearDrawable: Drawable? = compoundDrawablesRelative[2]
    private var clearListener: (() -> Unit)? = null

    init {
        updateClearButton()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
            }
        })
    }

    fun setClearListener(listener: () -> Unit) {
        clearListener = listener
    }

    private fun updateClearButton() {
        val d = compoundDrawablesRelative
        // Keeps the start, top and bottom drawables as they are and swaps only the end slot.
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], if (text.isNullOrEmpty()) null else clearDrawable, d[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = clearDrawable
        if (d != null && !text.isNullOrEmpty() && event.action == MotionEvent.ACTION_UP) {
            val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
            // Compares against the padding edge, not the drawable's bounds, so the tap area is the
            // drawable's intrinsic width.
            val onButton = if (rtl) event.x < paddingStart + d.intrinsicWidth
            else event.x > width - paddingEnd - d.intrinsicWidth
            if (onButton) {
                // Emptying the text fires afterTextChanged, which hides the button.
                setText("")
                clearListener?.invoke()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
