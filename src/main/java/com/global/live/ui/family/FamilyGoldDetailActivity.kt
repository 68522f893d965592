/*
 * Shows a family's coffer page: it loads coffer data for the family id in the launching intent and
 * fills in coins, score, an action button that depends on role, and a horizontally scrolling track
 * of score milestones. initView offsets the header by the status bar height and then calls
 * fetchData. On success, fetchData stores the result in familyCofferJson and calls setData, which
 * rebuilds the whole track each time. onClick reads the same familyCofferJson for the help link
 * and the action button; for role 1, closing the create sheet runs fetchData again so the page
 * refreshes.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.json.family.FamilyCofferJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.NumberUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletTextView

class FamilyGoldDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Status bar height in px, added to the header offsets in initView so the title and content
     * start below the status bar.
     */
    private var extraHeight = 0
    private val familApi = FamilyApi()

    /**
     * Stays null until the first successful fetch, so clicks made before then see a null url and a
     * null role.
     */
    var familyCofferJson: FamilyCofferJson? = null
    /**
     * Set from the intent in initView; it is 0 when the extra is absent because of the
     * getLongExtra default.
     */
    var family_id: Long? = null
    var from: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_gold_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only API 21 and 22 get the transparent status bar color here, and this runs before
        // super.onCreate like the full screen flag.
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 21) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        if (isFullScreen) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate and turns off the light-status-bar mode for this window.
        StatusBarCompat.setLightStatusBar(window, false)
    }

    override fun initView() {
        family_id = intent.getLongExtra("family_id", 0L)
        from = intent.getStringExtra("from")

        // Example: with a 24dp status bar the title drops 24dp, view_bg becomes 210dp tall and
        // ll_content starts at 98dp from the top.
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        (findViewById<View>(R.id.fl_title).layoutParams as FrameLayout.LayoutParams).topMargin =
            extraHeight
        (findViewById<View>(R.id.view_bg).layoutParams as FrameLayout.LayoutParams).height =
            UIUtils.dpToPx(186f) + extraHeight
        (findViewById<View>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams).topMargin =
            UIUtils.dpToPx(74f) + extraHeight

        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.iv_ask).setOnClickListener(this)
        findViewById<View>(R.id.tv_action).setOnClickListener(this)

        // Runs after the listeners are set, so buttons respond while the request is pending, but
        // with no data yet.
        fetchData()

        liveEvent("show", "family_vault", HashMap<String, Any?>())
    }

    private fun fetchData() {
        // mainThread delivers both callbacks on the main thread, which setData needs because it
        // changes views.
        familApi.cofferInfo(family_id)
            .mainThread()
            .subscribe({
                familyCofferJson = it
                setData()
            }, {
                // On failure only a toast is shown, and any earlier data and views stay as they
                // were.
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    private fun setData() {
        val tvAction = findViewById<FilletTextView>(R.id.tv_action)
        // Role 1 shows Open and roles 0 or 2 show Earn points; any other role, including null,
        // hides the button but keeps its space. onClick uses the same mapping.
        when (familyCofferJson?.family?.role) {
            1 -> {
                tvAction.visibility = View.VISIBLE
                tvAction.text = resources.getString(R.string.Open)
            }
            0, 2 -> {
                tvAction.visibility = View.VISIBLE
                tvAction.text = resources.getString(R.string.Earn_points)
            }
            else -> {
                tvAction.visibility = View.INVISIBLE
            }
        }

        // Default two-stop gradient. A server list with one color is turned into two equal stops,
        // which gives a flat fill.
        var colors: IntArray = intArrayOf(
            ColorUtils.parseColor("#CAB08F"),
            ColorUtils.parseColor("#AA8351")
        )
        val liveColors = familyCofferJson?.family?.level_info?.live_card_bg
        if (!liveColors.isNullOrEmpty()) {
            if (liveColors.size > 1) {
                colors = IntArray(liveColors.size) {
                    ColorUtils.parseColor(
                        liveColors[it]
                    )
                }
            } else if (liveColors.size == 1) {
                colors = intArrayOf(
                    ColorUtils.parseColor(liveColors[0]),
                    ColorUtils.parseColor(liveColors[0])
                )
            }
        }
        findViewById<FilletLabelLayout>(R.id.view_level_bg).filletViewModel.setColors(colors)

        // Clears items from an earlier call, because setData runs again after each refetch.
        findViewById<LinearLayout>(R.id.ll_container).removeAllViews()

        findViewById<TextView>(R.id.tv_coins).text = familyCofferJson?.coins.toString()
        findViewById<TextView>(R.id.tv_today_coins).text =
            resources.getString(R.string.Number_of_gold) + " " + familyCofferJson?.today_add_coins
        // Shows current/max score, and a missing value is shown as 0.
        findViewById<TextView>(R.id.tv_cur_score).text =
            (NumberUtils.getTwoStepZhStr2(familyCofferJson?.cur_score?.toDouble()
                ?: 0.0, false)
                    + "/"
                    + NumberUtils.getTwoStepZhStr2(familyCofferJson?.max_score?.toDouble()
                ?: 0.0, false))

        // With no milestones it returns here, so the progress width and scroll position are left
        // untouched.
        val size = familyCofferJson?.point_list?.size ?: 0
        if (size < 1) {
            return
        }
        // Becomes the index of the first milestone whose score is above the current score; -1
        // means every milestone is reached.
        var curIndex = -1
        val curScore = familyCofferJson?.cur_score ?: 0L
        for (i in 0 until size) {
            val curContent = LayoutInflater.from(this)
                .inflate(R.layout.view_family_progress_item, null)
            val ivUndoneBg: View = curContent.findViewById(R.id.iv_undone_bg)
            val viewDoneBg: View = curContent.findViewById(R.id.view_done_bg)
            val ivDone: ImageView = curContent.findViewById(R.id.iv_done)
            val tvGold: TextView = curContent.findViewById(R.id.tv_gold)
            val tvScore: TextView = curContent.findViewById(R.id.tv_score)
            val viewCircle: View = curContent.findViewById(R.id.view_circle)

            val coinJson = familyCofferJson?.point_list?.get(i)
            tvGold.text = NumberUtils.getTwoStepZhStr2(
                coinJson?.coins?.toDouble() ?: 0.0,
                false
            )
            tvScore.text =
                NumberUtils.getTwoStepZhStr2(coinJson?.score?.toDouble() ?: 0.0, false)
            val score = coinJson?.score ?: 0L

            // A milestone counts as reached when its score is at most curScore. Example: scores
            // 100, 200, 300 and cur 200 mark the first two done and give curIndex 2.
            if (score <= curScore) {
                viewDoneBg.visibility = View.VISIBLE
                ivDone.visibility = View.VISIBLE
                viewCircle.setBackgroundResource(R.drawable.bg_family_gold_circle_select)
                // In RTL the done icon is replaced with its mirrored version.
                if (RtlUtils.isRtl) {
                    ivDone.setImageResource(R.drawable.ic_family_gold_done_icon_rtl)
                }
            } else {
                if (curIndex == -1) {
                    curIndex = i
                }
                viewCircle.setBackgroundResource(R.drawable.bg_family_gold_circle)
                ivUndoneBg.visibility = View.VISIBLE
            }

            findViewById<LinearLayout>(R.id.ll_container).addView(curContent)
        }
        val viewProgress = findViewById<View>(R.id.view_family_progress)
        val lp = viewProgress.layoutParams as FrameLayout.LayoutParams
        if (curIndex != -1) {
            val startScore = familyCofferJson?.point_list?.get(0)?.score ?: 0L
            // Before the first milestone the bar fills the first 42dp in proportion, so cur 50 of
            // start 100 gives 21dp. Outside this case curIndex is at least 1, so get(curIndex - 1)
            // below stays in range.
            if (curIndex == 0 && curScore < startScore) {
                lp.width =
                    (UIUtils.dpToPx(42f) * (curScore.toFloat() / startScore.toFloat())).toInt()
            } else {
                val lastScore =
                    familyCofferJson?.point_list?.get(curIndex - 1)?.score ?: 0L
                val pointSize = familyCofferJson?.point_list?.size ?: 0
                if (curIndex < pointSize) {
                    val nextScore = familyCofferJson?.point_list?.get(curIndex)?.score ?: 0L
                    // The bar spans 84dp per passed column plus the fraction between the previous
                    // and next milestone, minus 4dp and 42dp, plus 3dp. The division is done as a
                    // float because of toFloat. Example: scores 100, 200, 300 and cur 250 give 168
                    // + 42 − 4 − 42 + 3 ≈ 167dp.
                    lp.width =
                        ((UIUtils.dpToPx(84f) * curIndex
                                + (UIUtils.dpToPx(
                            84f
                        ).toFloat() * ((curScore - lastScore) / (nextScore - lastScore)
                                    .toFloat())) - UIUtils.dpToPx(4f)
                                - UIUtils.dpToPx(42f)).toInt() + UIUtils.dpToPx(3f))
                }
            }
        } else {
            // When every milestone is reached, the bar fills its parent.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Scrolling happens only when some milestone is still pending.
        if (curIndex >= 0) {
            val hsv = findViewById<HorizontalScrollView>(R.id.hsv)
            if (RtlUtils.isRtl) {
                // The post lets layout finish first, so fl_container has a measured width. The RTL
                // path first scrolls to that width and then adjusts.
                hsv.post {
                    hsv.scrollTo(findViewById<FrameLayout>(R.id.fl_container).width, 0)
                    // Adjusts only when the pending column would start beyond the screen width
                    // minus 50dp.
                    if (UIUtils.dpToPx(84f) * curIndex > UIUtils.getScreenWidth() - UIUtils.dpToPx(
                            50f
                        )
                    ) {
                        // Number of whole 84dp columns that fit in the screen minus 24dp. Example:
                        // a 1080px screen at density 3 gives 1008 / 252 = 4.
                        val realNum =
                            (UIUtils.getScreenWidth() - UIUtils.dpToPx(24f)) / UIUtils.dpToPx(
                                84f
                            )
                        // In RTL, columns are counted from the far end. Example: size 10, curIndex
                        // 7 and realNum 4 give 0, so the else branch scrolls to 0.
                        val scrollNum =
                            (familyCofferJson?.point_list?.size ?: 0) - curIndex - realNum + 1
                        if (scrollNum > 0) {
                            hsv.post {
                                hsv.scrollTo(
                                    scrollNum * UIUtils.dpToPx(
                                        84f
                                    ), 0
                                )
                            }
                        } else {
                            hsv.post { hsv.scrollTo(0, 0) }
                        }
                    }
                }

            } else {
                if (UIUtils.dpToPx(84f) * curIndex > UIUtils.getScreenWidth() - UIUtils.dpToPx(
                        50f
                    )
                ) {
                    val realNum =
                        (UIUtils.getScreenWidth() - UIUtils.dpToPx(24f)) / UIUtils.dpToPx(
                            84f
                        )
                    // In LTR, this scrolls so the pending column is the last one visible. Example:
                    // curIndex 7 and realNum 4 give 4 columns, which is 1008px at density 3.
                    val scrollNum = curIndex - realNum + 1
                    if (scrollNum > 0) {
                        hsv.post {
                            hsv.scrollTo(
                                scrollNum * UIUtils.dpToPx(
                                    84f
                                ), 0
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Matches the clicked view against each view looked up again with findViewById.
        when (v) {
            findViewById<View>(R.id.iv_back) -> {
                onBackPressed()
            }
            findViewById<View>(R.id.iv_ask) -> {
                SchemeUtils.openActivityByUrl(this, familyCofferJson?.url)
            }
            findViewById<View>(R.id.tv_action) -> {
                when (familyCofferJson?.family?.role) {
                    1 -> {//打开
                        // For role 1 this opens the create sheet. Only its dismiss callback
                        // reloads the data; cancel and startDismiss do nothing.
                        FamilyCofferCreateSheet(this, familyCofferJson)
                            .apply {
                                setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                                    override fun dismiss() {
                                        fetchData()
                                    }

                                    override fun cancel() {
                                    }

                                    override fun startDismiss() {
                                    }
                                })
                            }
                            .showOption()

                        liveEvent("click", "vault_open", HashMap<String, Any?>())
                    }
                    0, 2 -> {//赚积分
                        // Uses the family id from the loaded data, not the one from the intent.
                        FamilyMissionListActivity.open(
                            this,
                            familyCofferJson?.family?.family_id
                        )

                        liveEvent("click", "vault_point", HashMap<String, Any?>())
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context, family_id: Long? = null, from: String? = "") {
            val intent = Intent(context, FamilyGoldDetailActivity::class.java)
            intent.putExtra("family_id", family_id)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
