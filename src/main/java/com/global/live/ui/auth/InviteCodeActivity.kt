/*
 * Shows the invite-code screen, taking the remaining count and month count from the extras that
 * open puts on the Intent. onCreate sets up the status bar and fullscreen mode before
 * super.onCreate, and initView lays out the page and shows the count. A tap on the get-code button
 * calls generate_code and stores the returned remain, then opens InviteCodeActivity2 with the new
 * code and both counts. The history button opens InviteCodeActivity3. The remain field is shared
 * by initView, onClick and setData.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invite_code.*

class InviteCodeActivity : BaseActivity(), View.OnClickListener {
    // Starts as the "remain" extra and is replaced after each generate_code response; setData
    // shows it and it is passed on to the next screen.
    var remain = 0

    // Set only from the extra, with a default of 0; it fills the first rule's placeholder and is
    // passed on unchanged.
    var month_cnt = 0

    companion object {
        /**
         * The keys "remain" and "month_cnt" must match the ones initView reads; callers that leave
         * out month_cnt make the first rule show 0.
         */
        fun open(context: Context, remain: Int, month_cnt: Int = 0) {
            var intent = Intent(context, InviteCodeActivity::class.java)
            intent.putExtra("remain", remain)
            intent.putExtra("month_cnt", month_cnt)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_invite_code
    }

    //重写该方法，并设置当前Activity为透明状态栏模式
    override fun onCreate(savedInstanceState: Bundle?) {
        // Only below API 23 (M) is the status bar colour set to 0 through the compat helper; newer
        // versions keep their colour here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, 0)
        }
        if (isFullScreen) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // A missing extra reads as 0.
        remain = intent.getIntExtra("remain", 0)
        month_cnt = intent.getIntExtra("month_cnt", 0)
        //统一设置边框到状态栏的距离
        val top = StatusBarHeightUtil.getStatusBarHeight(this)
        // The cast assumes titleView's parent is a LinearLayout, or it throws ClassCastException;
        // a top margin equal to the status-bar height pushes the title below the bar.
        val titleParams =
            this.titleView.layoutParams as LinearLayout.LayoutParams
        titleParams.topMargin = top
        this.tv_get_invitation_code.setOnClickListener(this)
        this.tv_history_record.setOnClickListener(this)
        //根布局样式
        fll_root.filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#9999FF"),
                ColorUtils.parseColor("#9999FF"),
                ColorUtils.parseColor("#A64DFF")
            )
        )

        // The four rule strings are joined with "\n" and no newline at the end; only the first
        // takes an argument, e.g. month_cnt 3 fills its placeholder with "3".
        var buffer: StringBuffer = StringBuffer()
        var Invitation_Code_Usage_Rules1 =
            getString(R.string.Invitation_Code_Usage_Rules1, month_cnt.toString())
        var Invitation_Code_Usage_Rules2 =
            getString(R.string.Invitation_Code_Usage_Rules2)
        var Invitation_Code_Usage_Rules3 =
            getString(R.string.Invitation_Code_Usage_Rules3)
        var Invitation_Code_Usage_Rules4 =
            getString(R.string.Invitation_Code_Usage_Rules4)
        buffer.append(Invitation_Code_Usage_Rules1).append("\n")
            .append(Invitation_Code_Usage_Rules2).append("\n")
            .append(Invitation_Code_Usage_Rules3).append("\n")
            .append(Invitation_Code_Usage_Rules4)
        tv_invitation_Code_Usage_Rules.text = buffer.toString()
        setData()
    }

    override fun onClick(v: View?) {
        // The handler goes on only when isFastClick returns true; otherwise the click is ignored.
        if (!FastClickUtils.isFastClick()) return
        when (v) {
            tv_get_invitation_code -> {
                AccountApi().generate_code().mainThread().progressSubscribe({
                    // A null response or null remain gives 0; setData runs before the next screen
                    // opens, so this screen already shows the new count when the user comes back.
                    this.remain = it?.remain ?: 0
                    setData()
                    InviteCodeActivity2.open(this, it?.code, remain, month_cnt)
                }, this)
            }
            tv_history_record -> InviteCodeActivity3.open(this)
        }

    }

    // remain is first formatted by num_times, and that text is then put into
    // Invitations_remaining_this_month.
    fun setData() {
        tv_invitations_remaining.text =
            getString(R.string.Invitations_remaining_this_month, getString(R.string.num_times, remain.toString()))
    }

}
