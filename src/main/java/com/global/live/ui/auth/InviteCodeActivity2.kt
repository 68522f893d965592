/*
 * Shows a generated invite code along with the same rules text and remaining count as the first
 * invite screen, reading invite_code, remain and month_cnt from the extras set by open. initView
 * stores the extras, sets up the title and text, and calls setData to show the code and count. A
 * tap on copy sends the stored invite_code to copy_code. From the response it builds labelled
 * lines and puts them on the clipboard through TBUtils.copyTxt. The history button opens
 * InviteCodeActivity3.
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
import com.global.base.ext.thanZero
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.TBUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invite_code2.*

class InviteCodeActivity2 : BaseActivity(), View.OnClickListener {
    // This is null when the extra is missing; setData shows it and the copy request sends it.
    var invite_code: String? = null

    var remain = 0

    var month_cnt = 0

    companion object {
        /**
         * invite_code may be null, and remain and month_cnt default to 0 when the caller leaves
         * them out.
         */
        fun open(context: Context, invite_code: String?, remain: Int = 0, month_cnt: Int = 0) {
            var intent = Intent(context, InviteCodeActivity2::class.java)
            intent.putExtra("invite_code", invite_code)
            intent.putExtra("remain", remain)
            intent.putExtra("month_cnt", month_cnt)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_invite_code2
    }

    //重写该方法，并设置当前Activity为透明状态栏模式
    override fun onCreate(savedInstanceState: Bundle?) {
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
        invite_code = intent.getStringExtra("invite_code")
        // The default here is the field's current value, which is still 0 at this point, so a
        // missing extra gives 0.
        remain = intent.getIntExtra("remain", remain)
        month_cnt = intent.getIntExtra("month_cnt", 0)
        //统一设置边框到状态栏的距离
        val top = StatusBarHeightUtil.getStatusBarHeight(this)
        // This cast needs the title's parent to be a LinearLayout; the margin equal to the
        // status-bar height keeps the title clear of the bar.
        val titleParams =
            this.titleView.layoutParams as LinearLayout.LayoutParams
        titleParams.topMargin = top
        this.tv_history_record.setOnClickListener(this)
        this.tv_copy_invitation_code.setOnClickListener(this)
        //根布局样式
        fll_root.filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#9999FF"),
                ColorUtils.parseColor("#9999FF"),
                ColorUtils.parseColor("#A64DFF")
            )
        )

        // The four rules are joined with "\n" and only the first is filled with month_cnt, e.g. 2
        // becomes "2".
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
        // setData runs last, after invite_code and remain have been read from the extras.
        setData()
    }

    override fun onClick(v: View?) {
        // The click goes on only when isFastClick returns true.
        if (!FastClickUtils.isFastClick()) return
        when (v) {
            tv_history_record -> {
                InviteCodeActivity3.open(this)
            }
            tv_copy_invitation_code -> {
                // invite_code is sent as stored, even if it is null.
                AccountApi().copy_code(invite_code).mainThread().progressSubscribe({
                    // Each part is added only when its field is present, in this order: agency id,
                    // code, Android link, iOS link. Every part except the iOS one ends in "\n". So
                    // with only the code and Android link present, the text is two lines with a
                    // trailing newline.
                    var copyText: String = ""
                    // The agency line is added only when thanZero holds for union_id.
                    if (it?.union_id.thanZero()) {
                        copyText += (resources.getString(R.string.Agency) + " " + it?.union_id + "\n")
                    }
                    // A null response or an empty code skips this line.
                    if (!(it?.code.isNullOrEmpty())) {
                        copyText += (resources.getString(R.string.Invitation_Code) + " " + it?.code + "\n")
                    }
                    if (!it?.android_url.isNullOrEmpty()) {
                        copyText += (resources.getString(R.string.Android_download) + " " + it?.android_url + "\n")
                    }
                    if (!it?.ios_url.isNullOrEmpty()) {
                        copyText += (resources.getString(R.string.IOS_download) + " " + it?.ios_url)
                    }
                    // The text is copied even when no field passed its check, in which case it is
                    // "".
                    TBUtils.copyTxt(copyText)
                }, this)
            }
        }

    }

    fun setData() {
        // This shows the code from the Intent, not the code returned by copy_code.
        tv_invitation_code.text = invite_code
        tv_invitations_remaining.text =
            getString(R.string.Invitations_remaining_this_month, getString(R.string.num_times, remain.toString()))
    }

}
