/*
 * Shows the result sheet for a finished PK match, built from one PkRoomResJson. The constructor
 * does all the setup in one pass: it logs a show event, chooses which action buttons appear,
 * colours, mirrors and sizes the two score bars, loads a result image and fills the rank list.
 * Users listed in reward_ids get a receive button. Tapping it calls roomApi.pkReward, dismisses
 * this sheet and may open PkRoomReslutGiftSheet. Every other click is handed to the base class,
 * and all clicks are first gated by FastClickUtils.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkRewardDataJson
import com.global.base.json.live.PkRoomMemberJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkRoomReslutAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView

/**
 * Uses tvOneMoreGame, flShowOff, ivSheetClose, roomApi, mActivity and pkRoomResJson from
 * BasePkRoomReslutSheet, which inflates the layout named by getLayoutResId.
 */
class PkRoomReslutSheet : BasePkRoomReslutSheet {

    constructor(activity: Activity, pkRoomResJson: PkRoomResJson?) : super(
        activity,
        pkRoomResJson,
        0
    ) {
        // The sheet is made non-cancelable, so it closes through its own controls or a dismiss()
        // call.
        setCancelable(false)

        //这里强制输入默认值为蓝色的颜色
        pkRoomResJson?.color = 0
        // The status value is res shifted by one. For example, res 1 is sent as 2, and a null res
        // is sent as 1.
        val maps: HashMap<String, Any?> = HashMap()
        maps["status"] = (pkRoomResJson?.res
            ?: 0) + 1
        liveEvent(mActivity,  "show", "pk_result", maps)
        // Only the current user's mid being in reward_ids shows the receive button. The replay and
        // show-off controls are hidden, and the close icon is made INVISIBLE, which keeps its
        // layout space. The receive button becomes the exit.
        if (pkRoomResJson?.reward_ids?.contains(HiyaBase.mid) == true) {
            // 领奖 按钮
            findViewById<FilletTextView>(R.id.tv_receive).visibility = View.VISIBLE
            tvOneMoreGame?.visibility = View.GONE
            flShowOff?.visibility = View.GONE
            val maps1: HashMap<String, Any?> = HashMap()
            maps1["from"] = pkRoomResJson?.type
            liveEvent(mActivity,  "show", "pk_result_reward", maps1)
            ivSheetClose?.visibility = View.INVISIBLE
        } else {
            findViewById<FilletTextView>(R.id.tv_receive).visibility = View.GONE
            // 有房主才能在结果页展示 再来一局按钮
            if ((pkRoomResJson?.type == 0 || pkRoomResJson?.type == 1 )&& (RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()) {
                tvOneMoreGame?.visibility = View.VISIBLE
            } else {
                tvOneMoreGame?.visibility = View.GONE
            }
            // The show-off panel appears only when res is 0. Any other result hides it.
            if (pkRoomResJson?.res == 0) {
                showShowOff()
            } else {
                flShowOff?.visibility = View.GONE
            }
        }

        // Because color was set to 0 a few lines earlier, this branch puts blue on the left and
        // red on the right. The bars are mirrored only when the layout is right-to-left.
        if (pkRoomResJson?.color == 0) {
            findViewById<ImageView>(R.id.iv_left_text).setImageResource(R.drawable.bg_gradient_pk_blue)
            findViewById<ImageView>(R.id.iv_right_text).setImageResource(R.drawable.bg_gradient_pk_red)
            setReverse(Language2Util.isRtl())
        } else {
            findViewById<ImageView>(R.id.iv_left_text).setImageResource(R.drawable.bg_gradient_pk_red)
            findViewById<ImageView>(R.id.iv_right_text).setImageResource(R.drawable.bg_gradient_pk_blue)
            setReverse(!Language2Util.isRtl())
        }
        // Null scores are shown as 0. Both numbers go through NumberUtils.getTwoStepZhStr with
        // false as the second argument.
        findViewById<FakeBoldTextView>(R.id.tv_left_text).text = NumberUtils.getTwoStepZhStr(
            pkRoomResJson?.score?:0L, false
        )
        findViewById<FakeBoldTextView>(R.id.tv_right_text).text = NumberUtils.getTwoStepZhStr(
            pkRoomResJson?.t_score?: 0L, false
        )

        //设置topMargin
        val mlp1 = findViewById<StretchedImageView>(R.id.iv_pk_room_result_bg1).layoutParams as ViewGroup.MarginLayoutParams
        // The background's top margin is 41% of the screen width. For example, a width of 1080 px
        // gives 442.8, which toInt truncates to 442.
        mlp1.topMargin = (UIUtils.getScreenWidth() * 0.41f).toInt()
        var params: ConstraintLayout.LayoutParams
        // For res 0 and 1 the winning bar takes its full constraint width, and the other bar is
        // scaled by the score ratio. For res 2 both bars are full and no victory mark shows. Any
        // other value leaves the bars and images as the layout defines them.
        when (pkRoomResJson?.res) {
            0 -> {
                params = findViewById<ImageView>(R.id.iv_left_text).layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 1f
                params = findViewById<ImageView>(R.id.iv_right_text).layoutParams as ConstraintLayout.LayoutParams
                // The right bar width is t_score divided by score. For example, 300 against 600
                // gives 0.5. Null values fall back to 0 for the numerator and 1 for the
                // denominator.
                params.matchConstraintPercentWidth =
                    (pkRoomResJson?.t_score ?: 0L).toFloat() / (pkRoomResJson?.score ?: 1L)

                // A non-null getFilePath result means the file is already available locally and is
                // loaded at once. Otherwise loadResource1 fetches it and loads it on completion. A
                // null path or an error leaves the image view untouched.
                val url: String? = UseLoadResource.getFilePath(10025L)
                if (null != url) {
                    GlideLoader.loadWebP(findViewById<RatioImageView>(R.id.iv_pk_room_result), url)
                } else {
                    UseLoadResource.loadResource1(10025L,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                if (path != null) {
                                    GlideLoader.loadWebP(
                                        findViewById<RatioImageView>(R.id.iv_pk_room_result),
                                        path
                                    )
                                }
                            }

                            override fun onError() {}
                        })
                }
                findViewById<ImageView>(R.id.iv_pk_room_victory_left).visibility =View.VISIBLE
                findViewById<ImageView>(R.id.iv_pk_room_victory_right).visibility = View.GONE
            }
            1 -> {//右赢
                params = findViewById<ImageView>(R.id.iv_left_text).layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth =
                    (pkRoomResJson?.score ?: 0L).toFloat() / (pkRoomResJson?.t_score ?: 1L)
                params = findViewById<ImageView>(R.id.iv_right_text).layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 1f
                val url: String? = UseLoadResource.getFilePath(10027L)
                if (null != url) {
                    GlideLoader.loadWebP(findViewById<RatioImageView>(R.id.iv_pk_room_result), url)
                } else {
                    UseLoadResource.loadResource1(10027L,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                if (path != null) {
                                    GlideLoader.loadWebP(
                                        findViewById<RatioImageView>(R.id.iv_pk_room_result),
                                        path
                                    )
                                }
                            }

                            override fun onError() {}
                        })
                }
                findViewById<ImageView>(R.id.iv_pk_room_victory_left).visibility =View.GONE
                findViewById<ImageView>(R.id.iv_pk_room_victory_right).visibility = View.VISIBLE
            }
            2 -> {
                params = findViewById<ImageView>(R.id.iv_left_text).layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 1f
                params = findViewById<ImageView>(R.id.iv_right_text).layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 1f
                // The draw case loads its image with the same cached-or-download pattern as the
                // win cases.
                val url: String? = UseLoadResource.getFilePath(10028L)
                if (null != url) {
                    GlideLoader.loadWebP(findViewById<RatioImageView>(R.id.iv_pk_room_result), url)
                } else {
                    UseLoadResource.loadResource1(10028L,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                if (path != null) {
                                    GlideLoader.loadWebP(
                                        findViewById<RatioImageView>(R.id.iv_pk_room_result),
                                        path
                                    )
                                }
                            }

                            override fun onError() {}
                        })
                }
                findViewById<ImageView>(R.id.iv_pk_room_victory_left).visibility =View.GONE
                findViewById<ImageView>(R.id.iv_pk_room_victory_right).visibility = View.GONE

            }
            else -> {

            }
        }
        // Changing matchConstraintPercentWidth in place on the existing params does not trigger a
        // layout pass, so both bars request one explicitly.
        findViewById<ImageView>(R.id.iv_left_text).requestLayout()
        findViewById<ImageView>(R.id.iv_right_text).requestLayout()

        val mRankAdapter = PkRoomReslutAdapter(context)
        mRankAdapter.setData(pkRoomResJson?.rank)
        val mLayoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rankRecyclerView).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rankRecyclerView).adapter = mRankAdapter

        // The empty-state view is chosen from the adapter's data after setData. A null or empty
        // rank list shows ll_empty.
        val list: List<PkRoomMemberJson>? = mRankAdapter.getData()
        if (list == null || list.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility= View.GONE

        }

        // Only the receive button is wired to this sheet's onClick here.
        findViewById<FilletTextView>(R.id.tv_receive).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_pk_room_result
    }
    /**
     * A 180 degree rotation around the Y axis flips both bar images horizontally, and 0 restores
     * them. setReverse(true) followed by setReverse(false) returns the bars to normal.
     */
    fun setReverse(isReverse: Boolean) {
        if (isReverse) {
            findViewById<ImageView?>(R.id.iv_left_text).rotationY = 180f
            findViewById<ImageView?>(R.id.iv_right_text).rotationY = 180f
        } else {
            findViewById<ImageView?>(R.id.iv_left_text).rotationY = 0f
            findViewById<ImageView?>(R.id.iv_right_text).rotationY = 0f
        }
    }

    override fun onClick(v: View?) {
        // The body runs only when isFastClick() returns true. Clicks that fail this check are
        // dropped, including those meant for the base class.
        if(FastClickUtils.isFastClick()) {
            if (v == findViewById<View?>(R.id.tv_receive)) {
                // mainThread delivers the reward response on the main thread. bindUntilEvent ties
                // the request to the sheet's lifecycle, so the request is tied to the sheet's
                // lifecycle.
                val observable =
                    roomApi.pkReward(pkRoomResJson?.id).mainThread()
                        .compose(bindUntilEvent<PkRewardDataJson>())
                observable.progressSubscribe({ json: PkRewardDataJson? ->
                    dismiss()
                    // The gift sheet opens only if reward_list or level_up_reward is non-empty.
                    // Its last argument is 1 when reward_list has items and 2 when only
                    // level_up_reward does.
                    if (json != null && (json.reward_list?.isNotEmpty() == true || json.level_up_reward?.isNotEmpty() == true)) {
                        PkRoomReslutGiftSheet(
                            activity,
                            json,
                            0,
                            pkRoomResJson,
                            if (json.reward_list?.isNotEmpty() == true) 1 else 2
                        ).showOption()
                    }
                }, mActivity)
                // The click event is logged as soon as the request is subscribed, whatever the
                // request's outcome.
                val maps: HashMap<String, Any?> = HashMap()
                maps["from"] = pkRoomResJson?.type
                liveEvent(mActivity, "click", "pk_result_reward", maps)
            } else {
                // Clicks on any view other than the receive button fall through to the base
                // sheet's handling.
                super.onClick(v)
            }
        }
    }
}
