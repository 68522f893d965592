/*
 * Lets the user choose which existing account to link a Facebook login to, or continue without
 * linking. The candidate accounts and the Facebook login payload come in as JSON intent extras
 * written by open. Clicks either reuse the stored payload through loginThird, if it is less than
 * two minutes old, or restart the social login through startToSocialLogin. A selected account must
 * be verified first unless it is already marked verified or matches the member from the last
 * FacebookBindsEvent. A LoginEvent closes the screen.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.json.account.FaceBookMemberJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.ui.auth.adapter.FaceBookBindsAdapter
import com.global.live.ui.auth.event.FacebookBindsEvent
import com.global.live.ui.auth.event.LoginEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvevio.json.JSON
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_facebook_binds.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FaceBookBindsActivity : BaseThirdActivity(), View.OnClickListener {
    var adapter: FaceBookBindsAdapter? = null
    var initTime: Long = 0
    /**
     * Lifetime of bindJson in milliseconds: 2 × 60 × 1000 = 120000, measured from initTime.
     */
    val bindJsonOutTime = 2 * 60 * 1000
    var bindJson: JSONObject? = null
    var verityMember: MemberJson? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_facebook_binds
    }

    override fun initView() {
        initTime = System.currentTimeMillis()
        // Without a "data" extra nothing is set up: the adapter stays null and neither button gets
        // a click listener.
        intent.getStringExtra("data")?.let { data ->
            val list: List<FaceBookMemberJson> =
                Gson().fromJson(data, object : TypeToken<MutableList<FaceBookMemberJson>>() {}.type)
            adapter = FaceBookBindsAdapter(this)
            // The bind button's selected state follows the adapter's selection callback.
            adapter?.select = {
                tv_bind_to_this_account.isSelected = it
            }
            this.refreshLayout.setAdapter(adapter)
            this.refreshLayout.setEnableRefresh(false)
            this.refreshLayout.setEnableLoadMore(false)
            adapter?.data = list
            tv_not_bind.setOnClickListener(this)
            tv_bind_to_this_account.setOnClickListener(this)
            val bindJ = intent.getStringExtra("bindJson")
            // A missing or empty "bindJson" extra leaves bindJson null, so every click falls back
            // to startToSocialLogin.
            if (bindJ != null && bindJ.isNotEmpty()) {
                bindJson = JSONObject(bindJ)
            }
        }
    }

    override fun onClick(v: View?) {
        // A click goes on only when isFastClick returns true; otherwise it is ignored.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == tv_not_bind) {
            // The stored payload is reused only while it is fresh; after 120000 ms, or when it is
            // absent, the Facebook login starts again.
            if (bindJson != null && System.currentTimeMillis() - initTime < bindJsonOutTime) {
                loginThird(bindJson!!, "facebook", null)
            } else {
                startToSocialLogin("facebook", null, 1)
            }
            return
        }
        if (v == tv_bind_to_this_account) {
            // Nothing happens until a member has been selected in the list.
            if (adapter?.selectMember?.member == null) {
                return
            }
            // Verification is skipped for a member marked verified, or for the member already
            // stored in verityMember by facebookBindsEvent.
            if (adapter?.selectMember?.verify == true || verityMember?.id == adapter?.selectMember?.member?.id) {
                if (bindJson != null && System.currentTimeMillis() - initTime < bindJsonOutTime) {
                    loginThird(
                        bindJson!!,
                        "facebook",
                        adapter?.selectMember?.member?.id
                    )
                } else {
                    startToSocialLogin(
                        "facebook",
                        adapter?.selectMember?.member?.id
                    )
                }
                return
            }
            // Otherwise the verify flow opens with request code 1001; its callback does the same
            // login as the branch above and returns true.
            LoginUtils.openVerify(
                this,
                1001,
                null,
                1,
                adapter?.selectMember?.member!!
            ) {
                if (bindJson != null && System.currentTimeMillis() - initTime < bindJsonOutTime) {
                    loginThird(
                        bindJson!!,
                        "facebook",
                        adapter?.selectMember?.member?.id
                    )
                } else {
                    startToSocialLogin(
                        "facebook",
                        adapter?.selectMember?.member?.id
                    )
                }
                return@openVerify true
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginEvent?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun facebookBindsEvent(loginEvent: FacebookBindsEvent?) {
        // Storing the member here means a later click on that same member goes straight to login
        // without another verification.
        verityMember = loginEvent?.member
        startToSocialLogin(
            "facebook",
            loginEvent?.member?.id
        )
    }

    companion object {
        @JvmStatic
        fun open(context: Context, data: List<FaceBookMemberJson>, bindJson: JSONObject) {
            // The list is serialized with JSON.toJSONString and read back in initView with Gson,
            // so both must map FaceBookMemberJson to the same field names.
            context.startActivity(Intent(context, FaceBookBindsActivity::class.java).let { i ->
                i.putExtra("data", JSON.toJSONString(data))
                i.putExtra("bindJson", bindJson.toString())
                i
            })
        }
    }
}
