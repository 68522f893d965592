/*
 * The anchor's say-hi settings screen, with a text page and a voice page in a ViewPager2. A
 * MagicIndicator tab bar follows the pager through forwarded page callbacks. After the pager's
 * first layout, the saved setting is loaded while the empty view shows loading. The reply is
 * handed to the page matching its kind, and the empty view then switches to hidden or error.
 */
package com.global.live.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.VisitorIndicatorAdapter
import com.global.live.ui.me.TextSetFragment
import com.global.live.ui.me.VoiceSetFragment
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class AnchorSayHiSettingActivity : BaseActivity() {
    private var navigatorAdapter: VisitorIndicatorAdapter? = null
    /**
     * Created on first use, inside the posted load in initView.
     */
    val liveApi: LiveApi by lazy { LiveApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_anchor_say_hi
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, AnchorSayHiSettingActivity::class.java))
        }
    }


    /**
     * Tab titles; their order must match fragments, with index 0 for text and index 1 for voice.
     */
    private var list: MutableList<String> = ArrayList()
    override fun initView() {
        setViewPager2()
        val emptyView = getEmptyView()
        emptyView?.showLoading()
        // The pages' views are made at the pager's first layout, so the saved setting is read after it.
        findViewById<ViewPager2>(R.id.viewpager).post {
            liveApi.saveStrategyLetter(null, 3, null)
                .mainThread()
                .progressSubscribe({

                    // kind 0 sends only strategy_letter to the text page, while kind 1 sends the
                    // whole reply to the voice page. A null reply or any other kind fills neither
                    // page but still hides the loading view.
                    when (it?.kind) {
                        0L -> {//纯文本
                            (fragments[0] as TextSetFragment).setOldMes(it.strategy_letter)
                        }
                        1L -> {//文本+语音
                            (fragments[1] as VoiceSetFragment).setOldVoice(it)
                        }
                    }
                    getEmptyView()?.hideEmpty()
                }, false) {
                    // On failure, the error state replaces the loading view and neither page is
                    // filled.
                    getEmptyView()?.showError()
                }
        }
    }

    override fun isNeedLec(): View {
        return findViewById<LinearLayout>(R.id.ll_container)
    }

    /**
     * initView casts entries by index, so the add order in setViewPager2 fixes which page is
     * which.
     */
    private val fragments = ArrayList<Fragment>()
    private fun setViewPager2() {
        fragments.add(TextSetFragment.newInstance())
        fragments.add(VoiceSetFragment.newInstance())
        findViewById<ViewPager2>(R.id.viewpager).adapter = BaseFragmentPagerAdapter2(this, fragments)
        // With only two pages, a limit of 1 keeps both pages' views alive, so whichever page the
        // loaded setting targets still exists.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 1
        list.add(resources.getString(R.string.Hiya_text))
        list.add(resources.getString(R.string.Hiya_voice))

        navigatorAdapter = VisitorIndicatorAdapter(list)
        navigatorAdapter?.registerViewPager(findViewById<ViewPager2>(R.id.viewpager))
        val navigator = CommonNavigator(this)
        navigator.isAdjustMode = true
        navigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = navigator
        // The indicator has no hook into the pager's own callbacks, so scroll, selection and state
        // changes are forwarded here to keep the tabs in step with swipes.
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }
        })

    }
}
