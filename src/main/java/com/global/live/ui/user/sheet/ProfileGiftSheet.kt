/*
 * A centered congratulation sheet for an obtained profile gift. Construction starts an endless
 * spin on the light image and loads the gift icon. For gift id 1 or 2, it also writes a title
 * containing the gift name, colors that name, sets the button text and picks the light drawable.
 * Any other id leaves the layout's defaults in place. Tapping the button dismisses the sheet.
 */
package com.global.live.ui.user.sheet

import android.animation.ObjectAnimator
import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.global.base.json.account.ProfileGiftJson
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class ProfileGiftSheet(
    val activity: Activity,
    var data: ProfileGiftJson? = null
) : BaseCenterSheet(activity), View.OnClickListener{

    init {
        // The animator rotates the bg_light view itself, so replacing that view's background
        // drawable later in the branch does not stop the spin.
        initBgView()
        val wiv_gift = findViewById<WebImageView>(R.id.stage_icon)
        wiv_gift.setImageURI(data?.pop_icon)
        findViewById<FilletTextView>(R.id.next_botton).setOnClickListener(this)
        when(data?.id){
            1L->{
                findViewById<FilletTextView>(R.id.next_botton).text = resources.getString(R.string.ok)
                findViewById<FakeBoldTextView>(R.id.tv_stage_title).text = resources.getString(R.string.Con_frame, data?.name)
                // Highlight the gift name inside the title
                val ss2 = SpannableString(findViewById<FakeBoldTextView>(R.id.tv_stage_title).text)
                // The span start is where the name sits inside the formatted title. For a title
                // "You got Star" with the name "Star", start is 8 and the span covers 8 up to 12.
                // A null name gives start 0 and length 0, which is an empty span.
                val start = if(data?.name==null) 0 else findViewById<FakeBoldTextView>(R.id.tv_stage_title).text.indexOf(data?.name!!)
                // This holds the name's length, not an end index; setSpan receives start + end as
                // the end.
                val end =  data?.name?.length ?: 0
                // With INCLUSIVE_INCLUSIVE, text later inserted at either edge of the name would
                // also take the highlight color.
                ss2.setSpan(ForegroundColorSpan(resources.getColor(R.color.CC_22)), start, start + end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<FakeBoldTextView>(R.id.tv_stage_title).setText(ss2)
                findViewById<ImageView>(R.id.bg_light).background = resources.getDrawable(R.drawable.ic_light_3)
            }
            // Uses the same steps as id 1, with the achievement title string and a different light
            // drawable.
            2L->{
                findViewById<FilletTextView>(R.id.next_botton).text = resources.getString(R.string.ok)
                findViewById<FakeBoldTextView>(R.id.tv_stage_title).text = resources.getString(R.string.Con_achieve, data?.name)
                // Highlight the gift name inside the title
                val ss2 = SpannableString(findViewById<FakeBoldTextView>(R.id.tv_stage_title).text)
                val start = if(data?.name==null) 0 else findViewById<FakeBoldTextView>(R.id.tv_stage_title).text.indexOf(data?.name!!)
                val end =  data?.name?.length ?: 0
                ss2.setSpan(ForegroundColorSpan(resources.getColor(R.color.CC_22)), start, start + end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<FakeBoldTextView>(R.id.tv_stage_title).setText(ss2)
                findViewById<ImageView>(R.id.bg_light).background = resources.getDrawable(R.drawable.ic_light_5)
            }
        }

    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_profile_gift
    }

    private fun initBgView(){
        // Rotating 0 to 360 degrees over 8000 ms with a linear interpolator and RESTART gives a
        // steady spin with no easing at each lap.
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.bg_light), "rotation", 0f, 360f).apply {
            duration = 8*1000
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }
        objectAnimator.start()
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FilletTextView>(R.id.next_botton)) dismiss()
    }
}
