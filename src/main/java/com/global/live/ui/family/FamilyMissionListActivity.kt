/*
 * Shows a family's mission list with a header and a level-progress summary, and sends each mission
 * tap to a game, a sign-in request or a scheme link. initView builds the adapter and its click
 * handler, wires pull-to-refresh, the empty view's retry and the title's right button, then calls
 * getList. getList fetches the missions for family_id, stores the response in familyMission, and
 * fills the adapter, header and level texts before showEmpty or showError settles the refresh
 * layout and empty view. familyMission is shared state: the click handler reads its join status,
 * and showEmpty and showError check it to decide whether anything has loaded yet. isLoad stops
 * onResume from starting a fetch while one is pending.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.family.FamilyMissionDataJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.family.adapter.FamilyMissionAdapter
import com.global.live.ui.family.width.FamilyMissionHeaderLayout
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView

class FamilyMissionListActivity : BaseActivity() {

    private val familyApi by lazy { FamilyApi() }

    /**
     * Read from the intent in initView, with -1 when the extra is absent, and passed unchanged to
     * every family API call.
     */
    var family_id: Long? = null
    /**
     * Last successful response; null until the first fetch succeeds and only ever replaced by a
     * newer response, so a failed refresh keeps the old content on screen.
     */
    var familyMission: FamilyMissionDataJson? = null
    var adapter: FamilyMissionAdapter? = null
    var familyHeaderLayout: FamilyMissionHeaderLayout? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_family_mission_list
    }

    override fun initView() {
        family_id = intent.getLongExtra(INTENT_FAMILY_ID, -1)
        liveEvent(this, "show", "page_task", hashMapOf<String, Any?>().apply {
            put(INTENT_FAMILY_ID, family_id)
        })
        // A tap does something only when the loaded family info has join_status 2; otherwise a
        // centered toast is shown. After that check, a mission whose game_tag passes isNNNEmpty
        // goes through gameGoto, a sign-in mission posts sign_in, and any other mission opens its
        // own scheme.
        adapter = FamilyMissionAdapter(this) { mission ->
            liveEvent(this, "click", "family_task_go", hashMapOf<String, Any?>().apply {
                put("type", mission.mission_id)
                put(INTENT_FAMILY_ID, family_id)
            })
            if (familyMission?.family_info?.join_status == 2) {//已加入
                if (mission.game_tag.isNNNEmpty()) {
                    // A result status of 4 brings up the dialog built from result.chips, whose
                    // confirm button opens the wallet; any other status opens result.scheme.
                    familyApi.gameGoto(family_id, mission.game_tag, "family_mission").mainThread().compose(bindUntilEvent()).subscribe({ result ->
                        if (result.status == 4) {
                            GLAlertDialog.Builder(this@FamilyMissionListActivity)
                                    .setMessage(getString(R.string.Not_enough_chip, result.chips.toString()), getString(R.string.Alert))
                                    .setConfirm(R.string.Yes) {
                                        val roomId = RoomInstance.getInstance().roomId
                                        // Uses room id 0 when RoomInstance has no current room.
                                        OpenWalletUtils.openWallet1(this, "family_mission", null, roomId ?: 0L)
                                    }
                                    .setCancel(R.string.No) {

                                    }
                                    .show()
                        } else {

                            SchemeUtils.openActivityByUrl(this, result.scheme)
                        }
                    }, {
                        ToastUtil.showLENGTH_LONG(it)
                    })
                } else {
                    if (mission.is_sign_in == true) {
                        familyApi.sign_in(family_id).mainThread().compose(bindUntilEvent()).progressSubscribe({
                            // Sets status to 1 on the local item and redraws at once, then getList
                            // reloads the list from the server.
                            mission.status = 1
                            adapter?.notifyDataSetChanged()
                            getList()
                        }, this)
                        // Leaves the click lambda so a sign-in mission never also opens its
                        // scheme.
                        return@FamilyMissionAdapter
                    }
                    SchemeUtils.openActivityByUrl(this, mission.scheme)
                }
            } else {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.You_are_not_currently_in_this_family)
            }
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.apply {
            setEnableRefresh(true)
            // Only pull-to-refresh is used; load-more is turned off below, so onLoadMore has no
            // work to do.
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList()
                }

                override fun onLoadMore() {

                }
            })
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        familyHeaderLayout = FamilyMissionHeaderLayout(this)
        familyHeaderLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The header is added before setAdapter, so the list is attached with the header already
        // in place.
        adapter?.addHeaderView(familyHeaderLayout)
        emptyView?.setOnRefreshClick {
            getList()
        }

        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.setAdapter(adapter)
        getList()
        // The right title button is shown only when the config holds a non-empty family_url, the
        // same URL its click listener opens.
        if (LiveConfig.liveConfig.web_url_config?.family_url?.isNotEmpty() == true) {
            findViewById<CommonTitleView>(R.id.titleView).tvRight.visibility = View.VISIBLE
        } else {
            findViewById<CommonTitleView>(R.id.titleView).tvRight.visibility = View.GONE
        }
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener {
            SchemeUtils.openActivityByUrl(this, LiveConfig.liveConfig.web_url_config?.family_url)
        }
    }

    fun getList() {
        // Stays true until the success or error callback clears it, and onResume reads it.
        isLoad = true
        // The full-page loading state appears only before the first successful load; later
        // refreshes keep the current content visible.
        if (familyMission == null) {
            emptyView?.showLoading()
        }
        familyApi.mission(family_id).mainThread().compose(bindUntilEvent()).progressSubscribe({
            isLoad = false
            familyMission = it
            adapter?.setData(familyMission?.mission_list)
            familyHeaderLayout?.setData(familyMission)

            val familyInfo = it.family_info
            findViewById<WebImageView>(R.id.win_cover).setImageURI(familyInfo?.cover?.lowResolution)
            val levelInfo = familyInfo?.level_info
            // Shows 0 when the response has no level info.
            findViewById<FakeBoldTextView>(R.id.tv_task_reward_count).text = "${levelInfo?.exp ?: 0}"
            // A next_level of -1 selects the highest-level text; otherwise, for example,
            // next_exp_gap 120 and next_level_name "Lv5" are passed to points_away_from_the as
            // "120" and "Lv5".
            if (levelInfo?.next_level == -1) {
                findViewById<FakeBoldTextView>(R.id.tv_task_desc).setText(R.string.You_have_reached_the_highest_level)
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_task_desc).text = getString(R.string.points_away_from_the, "${levelInfo?.next_exp_gap ?: 0}", levelInfo?.next_level_name ?: "")
            }

            showEmpty()
        }) {
            isLoad = false
            ToastUtil.showLENGTH_LONG(it)
            showError()
        }
    }

    /**
     * Ends both the refresh and load-more indicators, and shows the error page only when nothing
     * has ever loaded.
     */
    fun showError() {
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (familyMission != null) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    /**
     * After a successful fetch familyMission is already set, so this hides the empty view; the
     * no-data page appears only while familyMission is still null.
     */
    fun showEmpty() {
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
        if (familyMission != null) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(getString(R.string.no_more_data), R.drawable.ic_empty_no_data_notifications)
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }

    var isLoad: Boolean = false
    override fun onResume() {
        super.onResume()
        // Reloads each time the screen resumes, unless a fetch is already in flight.
        if (!isLoad) getList()
    }

    companion object {
        const val INTENT_FAMILY_ID = "family_id"

        @JvmStatic
        fun open(context: Context, family_id: Long? = null) {
            val intent = Intent(context, FamilyMissionListActivity::class.java)
            intent.putExtra(INTENT_FAMILY_ID, family_id)
            context.startActivity(intent)
        }
    }
}
