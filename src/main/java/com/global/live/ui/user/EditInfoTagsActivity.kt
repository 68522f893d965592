/*
 * Lets the user pick up to nine profile impression tags and saves the choice. onCreate moves the
 * content below the status bar, wires the back and confirm buttons, then calls setData, which
 * fetches a preview and inflates each tab as a title over a FlowLayout of tag views. tagList is
 * the shared selection: it is preloaded with tags the user already has and toggled by taps. next
 * reads it, sends the ids comma-joined, stores the returned impressions on the cached user, posts
 * RefreshMemberEvent and closes the screen.
 */
package com.global.live.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.ImpressionJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.widget.FlowLayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.fillet.FilletLabelTextView
import org.greenrobot.eventbus.EventBus

/**
 * 完善信息界面
 */
class EditInfoTagsActivity : BaseActivity(), View.OnClickListener {
    private val userApi = UserApi()
    /**
     * Current selection in tap order; contains and remove rely on ImpressionJson equality,
     * including when preview tags are matched against my_impressions.
     */
    val tagList = ArrayList<ImpressionJson>()

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, EditInfoTagsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_info_tag
    }

    override fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)
        // The status bar height is written straight into the top margin; the cast requires
        // ll_content to sit in a FrameLayout.
        val statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        (findViewById<LinearLayout>(R.id.ll_content).getLayoutParams() as FrameLayout.LayoutParams).topMargin =
            statusBarHeight

        findViewById<RtlImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_confirm).setOnClickListener(this)
        setData()
    }

    /**
     * Nothing is cleared first, so each call appends another set of tab views and re-adds
     * preselected tags to tagList.
     */
    fun setData(){
        userApi.impressionsPreview().mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                // A null response leaves the screen empty with no tags selected.
                val myImpressions = it?.my_impressions
                it?.impression_tabs?.forEach {
                    val view = LayoutInflater.from(this).inflate(R.layout.item_tag_list, null)
                    val tvTabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
                    val flLayout = view.findViewById<FlowLayout>(R.id.fl_tags)
                    tvTabTitle.text = it.tab_name
                    it.list?.forEach {
                        val tagView = LayoutInflater.from(this).inflate(R.layout.item_edit_profile_tag, null)
                        val tvTag = tagView.findViewById<TextView>(R.id.tv_tag)
                        tvTag.text = it.words
                        // Tags the user already holds start selected and count toward the nine-tag
                        // limit.
                        if (myImpressions != null && myImpressions.contains(it)) {
                            tagList.add(it)
                            tvTag.isSelected = true
                        }

                        // The click parameter is ignored so that it still refers to this tag from
                        // the inner forEach.
                        tvTag.setOnClickListener { _ ->
                            if (tagList.contains(it)) {
                                tagList.remove(it)
                                tvTag.isSelected = false
                            } else {
                                // With nine tags selected, a tap on an unselected tag only shows a
                                // toast; deselecting always works.
                                if (tagList.size >= 9) {
                                    ToastUtil.showLENGTH_SHORT(R.string.Habi_profile_edit_add_tag_tip)
                                    return@setOnClickListener
                                }
                                tagList.add(it)
                                tvTag.isSelected = true
                            }
                        }

                        flLayout.addView(tagView)
                    }
                    findViewById<LinearLayout>(R.id.ll_tag_content).addView(view)
                }
            }, {
                // Load errors are passed straight to ToastUtil, and no tabs are added.
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    override fun onClick(v: View?) {
        // The sender is identified by comparing it with freshly looked-up views.
        if (v == findViewById<RtlImageView>(R.id.iv_left)) {
            onBackPressed()
        }else if (v == findViewById<FilletLabelTextView>(R.id.tv_confirm)) {
            next()
        }
    }

    fun next(){
        // Ids are joined in selection order, e.g. tags with ids 4, 11 and 7 give "4,11,7"; an
        // empty selection sends an empty string.
        val idStr = StringBuffer()
        tagList.forEachIndexed { index, it ->
            if (index > 0) {
                idStr.append(",")
            }
            idStr.append(it.id)
        }

        // On success the returned list replaces the cached user's impressions and is saved to
        // preferences before RefreshMemberEvent is posted with the user id, so listeners see the
        // stored data; the back press then closes the screen.
        userApi.impressionsSet(idStr.toString(), 8).mainThread()
            .compose(bindUntilEvent()).progressSubscribe({
            AccountManager.getInstance().userInfo.impressions = it?.list
            AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
            EventBus.getDefault().post(RefreshMemberEvent(AccountManager.getInstance().id))
            onBackPressed()
        }, this)
    }


}
