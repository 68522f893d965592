/*
 * Stacks two text views, each limited to one line and ending in an ellipsis, in a FrameLayout, and
 * applies text size, line, width and font-padding settings to both. XML attributes are read in
 * init after both children are added, and they go through the same setters that callers use.
 * setNick sends the nickname and profile to the grade view and centers it. The second view is
 * shown only when the profile's color style is 2, and it receives sizes derived from textSzie.
 */
package com.global.live.widget.user

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.global.base.R
import com.global.base.json.live.ProfileJson

class UserGradeTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {
    val userGradeTextView = UserGradeTextView(context, null, 0).apply {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    val sweepLightTextView = SweepLightTextView(context, null, 0).apply {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        visibility = View.INVISIBLE
    }

    /**
     * The value is in pixels and is passed to both children with COMPLEX_UNIT_PX, so it is not
     * scaled again.
     */
    var textSzie: Float = 0F
        set(value) {
            field = value
            userGradeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            sweepLightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * A value of zero or below is stored but not applied, so the children keep the maxLines of 1
     * set at construction.
     */
    var maxLines: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                userGradeTextView.maxLines = value
                sweepLightTextView.maxLines = value
            }
        }

    var includeFontPadding: Boolean = false
        set(value) {
            field = value
            userGradeTextView.includeFontPadding = value
            sweepLightTextView?.includeFontPadding = value
        }  //默认为true，测量一致性

    /**
     * Zero, which is the XML default, leaves the children's max width unchanged.
     */
    var maxWidth: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                userGradeTextView.maxWidth = value
                sweepLightTextView.maxWidth = value
            }
        }

    init {
        addView(userGradeTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(sweepLightTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        layoutDirection = View.LAYOUT_DIRECTION_LOCALE
        // This runs after both addView calls, so the setters called from initAttrs reach both
        // children.
        initAttrs(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            //获取对应自定义控件xml文件的属性
            val typedArray = context.obtainStyledAttributes(it, R.styleable.UserGradeTextLayout)
            // Without the attribute, this falls back to the grade view's current text size in
            // pixels.
            textSzie = typedArray.getDimension(R.styleable.UserGradeTextLayout_userGradeTextSize, userGradeTextView.textSize)
            val maxLines = typedArray.getInteger(R.styleable.UserGradeTextLayout_userMaxLines, 0)
            val maxWidth = typedArray.getDimensionPixelSize(R.styleable.UserGradeTextLayout_userMaxWidth, 0)
            // This defaults to true, unlike the field's false, so any XML-inflated instance turns
            // font padding on unless the attribute says otherwise.
            val includeFontPadding = typedArray.getBoolean(R.styleable.UserGradeTextLayout_userIncludeFontPadding, true)
            typedArray.recycle()
            if (maxLines > 0) {
                this.maxLines = maxLines
            }
            this.includeFontPadding = includeFontPadding
            this.maxWidth = maxWidth

            //获取对应自定义控件xml文件的属性
            val typedArray2 = context.obtainStyledAttributes(it, R.styleable.FakeBoldTextView)
            val realfakeBoldText = typedArray2.getInteger(R.styleable.FakeBoldTextView_fakeBoldText, 0)
            typedArray2.recycle()
            setFakeBoldText(realfakeBoldText)
        }
    }

    fun setFakeBoldText(realfakeBoldText: Int) {
        userGradeTextView.setRealFakeBoldText(realfakeBoldText)
        sweepLightTextView.setFakeBoldText(realfakeBoldText)
    }

    fun setNick(nick: String?, profile: ProfileJson?, defaultColorId: Int) {
        // This is true when both lists have the same size or both are absent. For example, with 3
        // colors and 2 locs, locs is cleared on the caller's profile, and the gradient then spaces
        // the colors evenly.
        val hasLocs = (profile?.nck_colors?.locs?.size == profile?.nck_colors?.colors?.size)
        if (!hasLocs) {
            profile?.nck_colors?.locs = null
        }
        userGradeTextView.setNick(nick, profile, defaultColorId)
        // The cast relies on the FrameLayout LayoutParams assigned in init.
        val params = userGradeTextView.layoutParams as LayoutParams
        params.gravity = Gravity.CENTER


        val style = profile?.nck_colors?.style
        if (style == 2) {
            sweepLightTextView.visibility = View.VISIBLE
            // For example, textSzie 30 gives 60f and 7, because 30/4 = 7.5 and the conversion
            // truncates it.
            sweepLightTextView.setNick(nick, textSzie * 2, (textSzie / 4).toInt())
        } else {
            // GONE keeps this view out of layout, while its initial INVISIBLE state still takes up
            // space.
            sweepLightTextView.visibility = View.GONE
        }
    }


}
