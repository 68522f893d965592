/*
 * A PAGView whose autoplay, scale mode, repeat count and asset file name come from XML attributes.
 * The constructor reads these attributes and may load the named asset as the composition. When the
 * view is attached to a window, it starts playback once if autoPlay is still set.
 */
package com.global.live.widget.pag

import android.content.Context
import android.util.AttributeSet
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import org.libpag.PAGComposition
import org.libpag.PAGFile
import org.libpag.PAGView

/*pag动画*/
open class MyPAGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PAGView(context, attrs, defStyleAttr) {

    /*是否自动播放，默认true*/
    var autoPlay: Boolean = true
    var filePath: String? = null

    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MyPAGView)
        autoPlay = obtainStyledAttributes.getBoolean(R.styleable.MyPAGView_auto_Play, true)
        // The scale mode defaults to 2 and the repeat count to 1 when the attribute is absent.
        setScaleMode(obtainStyledAttributes.getInt(R.styleable.MyPAGView_scale_Type, 2))
        setRepeatCount(obtainStyledAttributes.getInt(R.styleable.MyPAGView_pag_repeatCount, 1))
        filePath = obtainStyledAttributes.getString(R.styleable.MyPAGView_pag_fileName)
        obtainStyledAttributes.recycle()
        filePath?.let {
            // The asset is loaded only when isNNNEmpty returns true. Otherwise no composition is
            // set here.
            if (it.isNNNEmpty()) {
                composition = PAGFile.Load(context.assets, filePath) as PAGComposition
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoPlay) {
            // The play call is posted so it runs after attachment finishes. Clearing autoPlay
            // means a later detach and re-attach does not start playback again.
            MyPAGView@ post {
                play()
                autoPlay = false
            }
        }
    }

}
