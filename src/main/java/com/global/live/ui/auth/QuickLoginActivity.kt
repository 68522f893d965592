/*
 * Shows a list of accounts passed in through the intent so the user can log in to one with a tap.
 * initView builds the adapter, wires its login and feedback callbacks, adds a header text and
 * appends one extra entry after the given members. A tap leads to quickLogin, which calls the
 * account API. It checks the returned token and mid, then calls loginSuccess for a new
 * registration or openInitInfo for an existing account. The screen closes itself when a LoginEvent
 * arrives on the main thread. onActivityResult passes images picked for feedback to the feedback
 * sheet.
 */
package com.global.live.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.android.compat.statusbar.StatusBarCompat
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.auth.adapter.QuickLoginAdapter
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.auth.sheet.LoginFeedbackSheet
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.solvevio.auth.SocialException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class QuickLoginActivity : BaseThirdActivity(), View.OnClickListener {
    /**
     * Null until initView runs.
     */
    var adapter: QuickLoginAdapter? = null
    /**
     * A new sheet is created each time feedback is requested, and onActivityResult sends images
     * only to the latest one.
     */
    var feedSheet: LoginFeedbackSheet? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_quick_login
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        val intent = intent
        // Can be null when the extra is absent.
        val data = intent.getParcelableArrayListExtra<MemberJson>("data")
        intent.getStringExtra("feedback_url")
        adapter = QuickLoginAdapter(this).apply {
            // The adapter reports the tapped member, and only its id is passed on.
            login = {
                quickLogin(
                    it.id
                )
            }
            toFeedback = {
                feedSheet = LoginFeedbackSheet(this@QuickLoginActivity)
                feedSheet?.showOption()
            }
        }


        // The list is fixed, so pull-to-refresh and load-more are both turned off.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        adapter?.setData(data)

        // The dp values are converted to pixels for the header's relative padding.
        val padding24 = UIUtils.dpToPx(24f)
        val padding28 = UIUtils.dpToPx(28f)
        val headerView = FakeBoldTextView(this).apply {
            textSize = 14f
            setTextColorRes(R.color.TC_3)
            setLineSpacing(0f, 1.1f)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setText(R.string.Hiya_has_detected_that)
            setPaddingRelative(padding24, padding28, padding24, padding24)
        }
        // The header goes above the rows, and one extra entry with id 0 is appended after the
        // intent data.
        adapter?.addHeaderView(headerView)
        adapter?.addData(MemberJson(0))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        finish()
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
        }
    }

    /**
     * Shows a loading indicator, which both onNext and onError dismiss. The value 1 is sent with
     * the member id.
     */
    fun quickLogin(mid: Long) {
        Loading.showLoading(this)
        accountApi.quickLogin(
            mid, 1
        ).mainThread().compose(bindUntilEvent()).progressSubscribe(
            onNext = { result ->
                Loading.dismiss(this@QuickLoginActivity)
                val token = result?.optString("token") ?: ""
                if (token.isEmpty()) {
                    // An empty token covers both a null result and a missing key. The error is
                    // reported and the login stops here.
                    LoginErrorEvent.loginErrorEvent(this@QuickLoginActivity, "quickLogin", SocialException("登录未返回mid"))
                    return@progressSubscribe
                }
                val mid = result?.optLong("mid")

                if (result == null || mid == null || mid <= 0) {
                    // optLong returns 0 for a missing key, so the check that mid is greater than 0
                    // also rejects a response without a mid.
                    LoginErrorEvent.loginErrorEvent(this@QuickLoginActivity, "quickLogin", SocialException("登录未返回mid"))
                    return@progressSubscribe
                }
                val isRegister = result?.optInt("register") == 1
                if (isRegister) {
                    // A register value of 1 means a new account. Any other value, or a missing
                    // one, takes the existing-account path.
                    loginSuccess(result, token, true)
                } else {
                    var memberJson: MemberJson? = null
                    var member: JSONObject? = null
                    // member_info holds a JSON string that is parsed into MemberJson. A parse
                    // error is ignored and leaves memberJson null. member becomes an empty
                    // JSONObject only when member_info is present.
                    try {
                        val member_info: String?
                        member_info = result?.optString("member_info", null)
                        if (member_info != null) {
                            memberJson = MoshiUtils.parseObject(
                                member_info,
                                MemberJson::class.java
                            )
                            member = JSONObject()
                        }
                    } catch (ex: Exception) {
                    }

                    // If the keys are missing, allow_update_region defaults to true and
                    // show_secrecy defaults to false.
                    openInitInfo(
                        token, mid, member, result, memberJson,
                        null, result.optBoolean("allow_update_region", true),
                        null, null,
                        result.optBoolean("show_secrecy")
                    )
                }
            },
            onError = {
                Loading.dismiss(this@QuickLoginActivity)
            }
        )

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> {
                when {
                    requestCode == 100 -> {
                        // Request code 100 carries the picker's selection, which MatisseHelper
                        // reads from the returned intent and which is cast to a list of
                        // LocalMedia.
                        val mSelected = MatisseHelper.obtainLocalResult(
                            data
                        ) as ArrayList<LocalMedia>
                        feedSheet?.setImages(mSelected)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context, data: List<MemberJson>, feedback_url: String?) {
            val intent = Intent(context, QuickLoginActivity::class.java)
            intent.putExtra("data", data as ArrayList<MemberJson>)
            intent.putExtra("feedback_url", feedback_url)
            context.startActivity(intent)
        }
    }
}
