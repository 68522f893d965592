/*
 * Shows the room host's announcement title and body in a centered sheet and lets only the host
 * edit and save them. init fills both fields from RoomInstance through setAnchor, records the
 * original values and wires the click and text listeners; with isEmpty it shows a placeholder and
 * disables editing instead. Tapping the edit icon or a field switches the host into edit mode, and
 * every keystroke reruns checkAnnouncement, which marks the save button selected only when the
 * trimmed text differs from the originals. Saving sends both fields through RoomApi and closes the
 * sheet when the request succeeds.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RoomContentJson
import com.global.base.utils.FastClickUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.RtlEditText
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.util.AndroidPlatformUtil

/**
 * 主播公告-查看详情，房主可编辑
 */
class AnnouncementSheet(activity: Activity, val isEmpty: Boolean = false) : BaseCenterSheet(activity),
    View.OnClickListener, TextWatcher {
    /**
     * Baseline values for checkAnnouncement; both stay null when the room has no announcement.
     */
    private var titleAnnouncement: String? = null
    private var contentAnnouncement: String? = null
    /**
     * Created on the first save only.
     */
    private val roomApi: RoomApi by lazy { RoomApi() }

    public override fun getLayoutResId(): Int? = R.layout.sheet_announcement

    public override fun onClick(v: View?) {
        // Proceeds only when FastClickUtils.isFastClick() returns true; any other click is
        // dropped.
        if (!FastClickUtils.isFastClick()) return
        if ((v === findViewById<ImageView>(R.id.iv_announcement_edit)) || (v === findViewById<RtlEditText>(
                R.id.et_announcement_title
            )) || (v === findViewById<RtlEditText>(R.id.et_announcement_desc))
        ) {
            //若登录的账号为主播时，可编辑，否则查看主播公告
            val isFellow = RoomInstance.getInstance().isFangzhu()
            // Non-hosts get no edit mode, so for them the sheet is view-only.
            if (!isFellow) return
            // A GONE save button means the sheet is still in view mode; the switch happens once,
            // and later taps on the fields change nothing here.
            if (findViewById<FilletTextView>(R.id.tv_save).visibility == View.GONE) {
                findViewById<FilletTextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_announcement_edit).visibility = View.GONE
                findViewById<RtlEditText>(R.id.et_announcement_title).isFocusableInTouchMode = true
                findViewById<RtlEditText>(R.id.et_announcement_title).isFocusable = true
                findViewById<RtlEditText>(R.id.et_announcement_desc).isFocusableInTouchMode = true
                findViewById<RtlEditText>(R.id.et_announcement_desc).isFocusable = true
                // The keyboard opens on the description when that field was tapped, otherwise on
                // the title, which includes taps on the edit icon.
                AndroidPlatformUtil.showSoftInput(findViewById<RtlEditText>(if (v === findViewById<RtlEditText>(R.id.et_announcement_desc)) R.id.et_announcement_desc else R.id.et_announcement_title),
                    mActivity)
                // While editing, tapping the sheet body or the dimmed background hides the
                // keyboard.
                mSheetDialog?.setOnClickListener { AndroidPlatformUtil.hideSoftInput(mActivity) }
                mDimView?.setOnClickListener { AndroidPlatformUtil.hideSoftInput(mActivity) }
            }
        } else if (v === findViewById<ImageView>(R.id.iv_announcement_close)) {
            dismiss()
            AndroidPlatformUtil.hideSoftInput(mActivity)
        } else if (v === findViewById<FilletTextView>(R.id.tv_save)) {
            // isSelected doubles as the "has changes" flag set by checkAnnouncement, so taps on an
            // unselected save button do nothing.
            if (findViewById<FilletTextView>(R.id.tv_save).isSelected) {
                liveUpdateAnnouncements()
            }
        }
    }

    public override fun afterTextChanged(s: Editable) {}
    public override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    public override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Fires for each edit in either field, because init adds this watcher to both.
        checkAnnouncement()
    }

    private fun checkAnnouncement() {
        // The predicate strips leading and trailing spaces and control characters; an original
        // title "Hello" typed as "Hello  " trims back to "Hello", so it does not count as a
        // change.
        val title = findViewById<RtlEditText>(R.id.et_announcement_title).text.toString().trim({it <= ' '})
        val content = findViewById<RtlEditText>(R.id.et_announcement_desc).text.toString().trim({it <= ' '})
        var canSave = title != titleAnnouncement || content != contentAnnouncement//标题的值相同，内容的值相同，则无需保存
        findViewById<FilletTextView>(R.id.tv_save).isSelected = canSave
        if (canSave) {
            findViewById<FilletTextView>(R.id.tv_save).setTextColor(ContextCompat.getColor(mActivity,
                R.color.CB))
            findViewById<FilletTextView>(R.id.tv_save).getFilletViewModel().setFillColor(
                ContextCompat.getColor(mActivity, R.color.CC_1)
            )
        } else {
            findViewById<FilletTextView>(R.id.tv_save).setTextColor(ContextCompat.getColor(mActivity,
                R.color.CB_2))
            // The unsaveable look pairs CB_2 text with a literal fill value instead of a color
            // resource.
            findViewById<FilletTextView>(R.id.tv_save).getFilletViewModel().setFillColor(446934200)
        }
    }

    /**
     * 编辑公告
     */
    private fun liveUpdateAnnouncements() {
        // Trims exactly as checkAnnouncement does, so the values sent match the comparison that
        // enabled the save button.
        val title =
            findViewById<RtlEditText>(R.id.et_announcement_title).text.toString().trim({ it <= ' ' })
        val content =
            findViewById<RtlEditText>(R.id.et_announcement_desc).text.toString().trim({ it <= ' ' })
        val observable = roomApi.liveUpdateAnnouncements(
            RoomInstance.getInstance()
                .roomId, title, content)
            .mainThread()
            .compose(bindUntilEvent())
        // Only success is handled here: the sheet closes and the keyboard hides, so the stored
        // originals are never refreshed.
        observable.progressSubscribe(
            onNext = { t ->
                dismiss()
                AndroidPlatformUtil.hideSoftInput(mActivity)
            },
            context = mActivity
        )
    }

    init {
        val roomDetailJson = RoomInstance.getInstance().roomDetailJson
        // Runs before the text watchers are attached below, so filling the fields does not trigger
        // checkAnnouncement.
        setAnchor(roomDetailJson?.anchor_announcements)
        val isFellow = RoomInstance.getInstance().isFangzhu()
        if (isFellow) {
            findViewById<ImageView>(R.id.iv_announcement_edit).visibility = View.VISIBLE
            // Only the host sees hints in the fields, suggesting text they can enter.
            findViewById<RtlEditText>(R.id.et_announcement_title).setHint(R.string.Listen_to_your_heart)
            findViewById<RtlEditText>(R.id.et_announcement_desc).setHint(R.string.Welcome_everyone_to_my_room)
        } else {
            findViewById<ImageView>(R.id.iv_announcement_edit).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_announcement_edit).setOnClickListener(this)
        findViewById<RtlEditText>(R.id.et_announcement_title).setOnClickListener(this)
        findViewById<RtlEditText>(R.id.et_announcement_desc).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_announcement_close).setOnClickListener(this)
        findViewById<RtlEditText>(R.id.et_announcement_title).addTextChangedListener(this)
        findViewById<RtlEditText>(R.id.et_announcement_desc).addTextChangedListener(this)
        findViewById<FilletTextView>(R.id.tv_save).setOnClickListener(this)
        // This comes after the watchers are attached, so the placeholder setText fires
        // checkAnnouncement, but nothing can be saved because the save button is invisible and
        // both fields are disabled.
        if (this.isEmpty) {
            findViewById<FilletTextView>(R.id.tv_save).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_announcement_edit).visibility = View.INVISIBLE
            findViewById<RtlEditText>(R.id.et_announcement_title).setText(resources.getString(R.string.habi_announce_empty))
            findViewById<RtlEditText>(R.id.et_announcement_title).isEnabled = false
            findViewById<RtlEditText>(R.id.et_announcement_desc).isEnabled = false
        }
    }

    private fun setAnchor(anchor_announcements: RoomContentJson?) {
        if (anchor_announcements == null) return
        titleAnnouncement = anchor_announcements.title
        //设置标题
        if (titleAnnouncement != null && !titleAnnouncement!!.isEmpty()) {
            findViewById<RtlEditText>(R.id.et_announcement_title).setText(titleAnnouncement)
            findViewById<RtlEditText>(R.id.et_announcement_title).setSelection(titleAnnouncement!!.length)
        }
        //设置描述
        contentAnnouncement = anchor_announcements.content
        if (contentAnnouncement != null && !contentAnnouncement!!.isEmpty()) {
            findViewById<RtlEditText>(R.id.et_announcement_desc).setText(contentAnnouncement)
        }
    }
}
