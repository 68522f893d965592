/*
 * Shows the screen after a family is created, with the cover and name passed in through the launch
 * intent, a title bar that fades in as the page scrolls, and a four-step progress bar. open()
 * packs the extras, and initView() reads them and sets up the views. onResume() runs an animator
 * that widens the bar, moves the loading icon and marks steps done, then hands off to the family
 * details page. The animator field is shared with onDestroy(), which detaches and cancels it.
 */
package com.global.live.ui.family

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.FinishCreateFamilyEvent
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelLayout
import org.greenrobot.eventbus.EventBus

/**
 * 创建家族成功页面
 */
class CreateFamilyV2SuccessfulActivity : BaseActivity() {

    private val dp44 by lazy { UIUtils.dpToPx(44f) }
    private val dp6 by lazy { UIUtils.dpToPx(6f) }
    /**
     * Subtracted from the screen width to get the track length that the progress bar and icon
     * travel across.
     */
    private val dp56 by lazy { UIUtils.dpToPx(56f) }
    val familyApi by lazy { FamilyApi() }

    var picStr: String? = null
    var familyName: String? = null
    var familyId: Long? = null
    private var progressAnimator: ValueAnimator? = null

    companion object {

        /**
         * 打开创建页面
         * @param context Context
         * @param picStr  封面
         * @param familyId  id
         * @param familyName  名称
         */
        @JvmStatic
        fun open(context: Context, picStr: String? = null, familyId: Long? = null, familyName: String? = null) {
            val intent = Intent(context, CreateFamilyV2SuccessfulActivity::class.java)
            intent.putExtra("picStr", picStr)
            intent.putExtra("familyName", familyName)
            intent.putExtra("familyId", familyId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_family_successful_v2
    }

    override fun initView() {
        picStr = intent.getStringExtra("picStr")
        familyName = intent.getStringExtra("familyName")
        // If a null id was passed, this stores the default 0 rather than null.
        familyId = intent.getLongExtra("familyId", 0)
        // The bar is the 44dp title height plus the status bar height, so the title sits below the
        // status bar.
        findViewById<FrameLayout>(R.id.fl_bar).layoutParams.height = (UIUtils.dpToPx(44f) + StatusBarHeightUtil.getStatusBarHeight(this))
        findViewById<CommonTitleView>(R.id.titleView).hideLeftImg()
        // Alpha is scrollY / dp44, held at 1 past that distance. If dp44 is 132 px, a scrollY of
        // 66 gives 0.5.
        findViewById<NestedScrollView>(R.id.sv_create).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > dp44) {
                findViewById<View>(R.id.view_background).alpha = 1f
            } else {
                val s = scrollY.toFloat() / dp44
                findViewById<View>(R.id.view_background).alpha = s
            }
        })
        findViewById<WebImageView>(R.id.wiv_cover).run {

            setImagePath(picStr)
        }
        findViewById<FakeBoldTextView>(R.id.tv_family_name).run {
            text = familyName
        }

        // Reports the page view with type 3.
        liveEvent(this, "show", "create_page", hashMapOf<String, Any?>().apply { put("type", 3) })
    }

    override fun onResume() {
        super.onResume()
        // This is posted on every resume, not only the first one.
        EventBus.getDefault().post(FinishCreateFamilyEvent())
        // The first resume starts a 4-second linear animator. On ending, it finishes this
        // page and opens the family details page.
        if (progressAnimator != null) return
        val ranAnimator = ValueAnimator.ofFloat(0f, 1f)
        ranAnimator.interpolator = LinearInterpolator()
        ranAnimator.duration = 4000L
        ranAnimator.addUpdateListener { animation: ValueAnimator ->
            val ratio = animation.animatedValue as Float
            val layoutParams = findViewById<ImageView>(R.id.iv_loading).layoutParams as LinearLayout.LayoutParams
            // The icon's start margin follows the bar's end. For a 1080 px screen with dp56 = 168,
            // the track is 912 px, so at ratio 0.5 the margin is 456 + dp6.
            layoutParams.marginStart = ((UIUtils.getScreenWidth() - dp56) * ratio).toInt() + dp6
            findViewById<ImageView>(R.id.iv_loading).layoutParams = layoutParams
            findViewById<ImageView>(R.id.iv_loading).invalidate()

            val layoutParams2 = findViewById<FilletLabelLayout>(R.id.fll_loading).layoutParams as FrameLayout.LayoutParams
            // Uses the same track length as the icon margin, so the bar grows exactly as far as
            // the icon moves.
            layoutParams2.width = ((UIUtils.getScreenWidth() - dp56) * ratio).toInt()
            findViewById<FilletLabelLayout>(R.id.fll_loading).layoutParams = layoutParams2
            findViewById<FilletLabelLayout>(R.id.fll_loading).invalidate()
            // The highest threshold is tested first, so each frame marks only the band it has
            // reached. Lower steps rely on earlier frames, since the ratio only rises. Over 4000
            // ms the thresholds fall near 0.96 s, 1.96 s, 2.96 s and 3.4 s.
            if (ratio > 0.85) {
                findViewById<ImageView>(R.id.iv_4).isSelected = true
                findViewById<TextView>(R.id.tv_4).text = resources.getString(R.string.Family_recruitment_ready)
                findViewById<TextView>(R.id.tv_4).setTextColor(resources.getColor(R.color.CT_1))
            } else if (ratio > 0.74) {
                findViewById<ImageView>(R.id.iv_3).isSelected = true
                findViewById<TextView>(R.id.tv_3).text = resources.getString(R.string.Family_owner_position_ready)
                findViewById<TextView>(R.id.tv_3).setTextColor(resources.getColor(R.color.CT_1))
            } else if (ratio > 0.49) {
                findViewById<ImageView>(R.id.iv_2).isSelected = true
                findViewById<TextView>(R.id.tv_2).text = resources.getString(R.string.Family_name_application)
                findViewById<TextView>(R.id.tv_2).setTextColor(resources.getColor(R.color.CT_1))
            } else if (ratio > 0.24) {
                findViewById<ImageView>(R.id.iv_1).isSelected = true
                findViewById<TextView>(R.id.tv_1).text = resources.getString(R.string.Generate_my_family)
                findViewById<TextView>(R.id.tv_1).setTextColor(resources.getColor(R.color.CT_1))
            }
        }
        ranAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                finish()
                // Finishes this page, then opens the details page with the id read from the intent
                // and the "create" source.
                FamilyDetailsActivity.open(this@CreateFamilyV2SuccessfulActivity, familyId, "create");
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Keeping the animator makes later resumes return early instead of starting a second run.
        progressAnimator = ranAnimator
        ranAnimator.start()
    }

    override fun onDestroy() {
        // Listeners are removed before cancel() because cancelling a ValueAnimator also calls
        // onAnimationEnd. Without this, destroying the page would still open the details page.
        progressAnimator?.removeAllListeners()
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * Does not call super, so the back button does nothing on this page.
     */
    override fun onBackPressed() {

    }

}
