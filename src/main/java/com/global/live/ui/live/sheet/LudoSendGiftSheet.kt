/*
 * Shows a centered dialog that announces a gift, with the gift text picked out in colour inside a
 * formatted message and a WebP picture above it. The constructor formats the message, wraps it in
 * a SpannableString coloured over the gift text, then loads the picture from a local file or
 * downloads it first.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.global.base.downloadData.UseLoadResource
import com.global.base.utils.GlideLoader
import com.global.base.utils.SVGAUtil
import com.global.live.app.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class LudoSendGiftSheet(val activity: Activity, giftText: String) :
    BaseCenterSheet(activity!!) {

    init {

        findViewById<FilletTextView>(R.id.next_botton).setOnClickListener {
            dismiss()
        }
        findViewById<FilletTextView>(R.id.tv_gift).text =
            resources.getString(R.string.Ludo_chip, giftText)

        // The span is built on the already formatted text so its offsets match the string that is
        // finally shown.
        val spannableString = SpannableString(findViewById<FilletTextView>(R.id.tv_gift).getText())

        val span = ForegroundColorSpan(Color.parseColor("#FF2E68"))

        // indexOf gives the first match, so if the formatted text were "Win 5 chips" and giftText
        // "5", findStart is 4 and the colour covers index 4 to 5.
        val findStart = findViewById<FilletTextView>(R.id.tv_gift).text.indexOf(giftText)

        spannableString.setSpan(span, findStart, findStart + giftText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        findViewById<FilletTextView>(R.id.tv_gift).text = spannableString

        // When resource 10026 already has a local path it is loaded at once; otherwise
        // loadResource1 fetches it and the callback loads the returned path, doing nothing on a
        // null path or on error.
        UseLoadResource.getFilePath(10026)?.let {
            GlideLoader.loadWebP(findViewById<ImageView>(R.id.iv_ludo_topic), it)
        } ?: UseLoadResource.loadResource1(
            10026,
            object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(filePath: String?) {
                    filePath?.let {
                        GlideLoader.loadWebP(findViewById<ImageView>(R.id.iv_ludo_topic), it)
                    }
                }

                override fun onError() {}
            })

    }


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ludo_gift
    }


}
