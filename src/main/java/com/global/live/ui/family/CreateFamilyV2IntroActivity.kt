/*
 * Provides a screen for writing a family introduction, either during family creation or to edit an
 * existing family's description. Extras from open() are read in initView, which also wires the
 * counter, the scroll-driven title background, the suggestion list and the confirm button. Each
 * edit recounts the trimmed text and re-runs checkUpdate, whose result is stored in
 * tv_confirm.isSelected and is the only gate confirm() checks. Suggested texts come from recDesc
 * into profileData, and getAdapterData shows them three at a time, advancing the shared cursor cur
 * on each "change" tap.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.FinishCreateFamilyEvent
import com.global.live.event.UpdateFamilyEvent
import kotlinx.android.synthetic.main.activity_create_family_intro_v2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateFamilyV2IntroActivity : BaseActivity(), View.OnClickListener {
    /**
     * Pixel height of the title bar; scrolling this far makes the background fully opaque.
     */
    private val dp44 by lazy { UIUtils.dpToPx(44f) }
    val familyApi by lazy { FamilyApi() }
    var profileAdapter = ProfileAdapter()
    /**
     * Position in profileData where the next suggestion batch starts; it persists between batches
     * so each tap continues where the last stopped.
     */
    var cur: Int = 0
    var profileData = ArrayList<String>()
    var familyName = ""
    var pic: Long = 0L
    var picStr: String? = ""
    var isChange: Int = 0//1 修改家族简介, 0 创建家族页的简介
    var oldText: String? = ""

    companion object {
        const val MAX_COUNT = 100

        const val MAX_ADAPTER_COUNT = 3

        @JvmStatic
        fun open(
            context: Context,
            pic: Long? = null,
            pic_str: String? = null,
            familyName: String? = null,
            isChange: Int = 0,
            oldText: String? = null
        ) {
            // The pic extra is a nullable Long; when it is null, getLongExtra in initView falls
            // back to 0L.
            context.startActivity(
                Intent(
                    context,
                    CreateFamilyV2IntroActivity::class.java
                ).apply {
                    putExtra("pic", pic)
                    putExtra("pic_str", pic_str)
                    putExtra("familyName", familyName)
                    putExtra("isChange", isChange)
                    putExtra("oldText", oldText)
                }
            )
        }
    }

    override fun getLayoutResId() = R.layout.activity_create_family_intro_v2

    override fun initView() {
        familyName = intent.getStringExtra("familyName") ?: ""

        picStr = intent.getStringExtra("pic_str") ?: ""

        pic = intent.getLongExtra("pic", 0L)

        isChange = intent.getIntExtra("isChange", 0)

        // Because of the elvis fallback oldText is never null afterwards, so the let block below
        // always runs; with no old text it sets an empty field and a count of "0/100".
        oldText = intent.getStringExtra("oldText") ?: ""

        tv_count.text = "0/$MAX_COUNT"

        oldText?.let {
            et_data.setText(it)
            et_data.setSelection(it.length)
            tv_count.text = "${StringUtil.length(it)}/$MAX_COUNT"
        }

        // The bar height is the 44dp title plus the status bar, so the title sits below the status
        // bar.
        fl_bar.layoutParams.height = UIUtils.dpToPx(44f) + StatusBarHeightUtil.getStatusBarHeight(this)

        tv_confirm.setOnClickListener(this@CreateFamilyV2IntroActivity)

        ll_change.setOnClickListener(this@CreateFamilyV2IntroActivity)

        sv_create.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > dp44) {
                view_background.alpha = 1f
            } else {
                // Alpha rises linearly with scroll, e.g. if dp44 is 132 px, scrollY 66 gives alpha
                // 0.5; beyond dp44 it stays at 1.
                val f = scrollY.toFloat() / dp44
                view_background.alpha = f
            }
        })

        et_data.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                // Counting uses the text with leading and trailing whitespace and control
                // characters removed, so padding does not count towards MAX_COUNT.
                val trimmed = input.trim { it <= ' ' }
                if (trimmed.isNotEmpty()) {
                    s?.let {
                        tv_count.text = "${StringUtil.length(trimmed)}/$MAX_COUNT"
                    }

                    // Over the limit only the counter turns red; typing is not blocked, and
                    // checkUpdate disables confirm instead.
                    if (StringUtil.length(trimmed) > MAX_COUNT) {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                this@CreateFamilyV2IntroActivity,
                                R.color.live_red
                            )
                        )
                    } else {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                this@CreateFamilyV2IntroActivity,
                                R.color.live_white_60
                            )
                        )
                    }
                } else {
                    tv_count.text = "0/$MAX_COUNT"
                    tv_count.setTextColor(
                        ContextCompat.getColor(
                            this@CreateFamilyV2IntroActivity,
                            R.color.live_white_60
                        )
                    )
                }
                checkUpdate()
            }
        })

        et_data.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    // While the finger is down or moving, the parent may not intercept, so a long
                    // text scrolls inside the field instead of scrolling the page.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                if (event.action === MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    et_data.performClick()
                }
                // Returning false leaves the event to the EditText itself for cursor placement and
                // selection.
                return false
            }
        })

        rcy_profile.adapter = profileAdapter

        rcy_profile.layoutManager = LinearLayoutManager(this)

        titleView.setLeftClickListener {
            finish()
        }

        initProfileData()

        // Value 1 retitles the screen and relabels the button for editing; otherwise only the
        // create-page analytics event is sent.
        if (isChange == 1) {
            titleView.setTitleMsg(resources.getString(R.string.Family_introduction))

            tv_confirm.text = resources.getText(R.string.Save)
        } else {
            val map = HashMap<String, Any>()
            map["type"] = 1
            liveEvent("show", "create_page", map)
        }

        titleView.setTitleMode(0)

        StatusBarCompat.setLightStatusBar(window, false)

    }

    /**
     * Fills exactly MAX_ADAPTER_COUNT items by reading from cur and wrapping to 0 at the end.
     * Callers only call it once profileData is non-empty. Example: with five items and cur 3 it
     * returns items 3, 4, 0 and leaves cur at 1; with two items it returns 0, 1, 0.
     */
    fun getAdapterData(): ArrayList<String> {
        val adapterData = ArrayList<String>()
        while (adapterData.size != MAX_ADAPTER_COUNT) {
            if (cur < profileData.size) {
                adapterData.add(profileData[cur])
                cur++
            } else {
                cur = 0
            }
        }
        return adapterData
    }

    override fun onClick(v: View?) {
        // Clicks are acted on only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                tv_confirm -> {
                    confirm()
                }

                ll_change -> {
                    // With no suggestions loaded yet, a tap refetches them instead of cycling.
                    if (profileData.size < 1) {
                        initProfileData()
                    } else {
                        profileAdapter.mesData = getAdapterData()
                        profileAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    fun initProfileData() {
        FamilyApi()
            .recDesc()
            .mainThread()
            .progressSubscribe({
                // An empty response leaves the previous suggestions and the cursor as they were.
                if (it.list.size > 0) {
                    // Replacing the list without resetting cur is handled by getAdapterData, which
                    // wraps to 0 when cur is past the new size.
                    profileData = it.list

                    profileAdapter.mesData = getAdapterData()

                    profileAdapter.notifyDataSetChanged()
                }
            })
    }


    inner class ProfileAdapter : RecyclerView.Adapter<ProfileAdapter.ProfileHolder>() {

        /**
         * The batch currently shown, replaced as a whole on each load or change tap.
         */
        var mesData = ArrayList<String>()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ProfileHolder {
            return ProfileHolder(
                LayoutInflater.from(this@CreateFamilyV2IntroActivity)
                    .inflate(R.layout.item_family_profile, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ProfileHolder, position: Int) {
            holder.bind(mesData[position])
        }

        override fun getItemCount() = mesData.size

        inner class ProfileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tvMes: TextView = itemView.findViewById(R.id.tv_tag)

            fun bind(mes: String) {
                tvMes.text = mes

            }
        }

    }


    fun checkUpdate() {
        // Confirm is enabled when the text is not blank, its trimmed length is at most MAX_COUNT,
        // and the raw text differs from oldText; trailing spaces alone therefore count as a
        // change.
        tv_confirm.isSelected = et_data.text?.isNotBlank() == true
                && StringUtil.length(et_data.text.toString().trim { it <= ' ' }) <= MAX_COUNT
                && !TextUtils.equals(
            et_data.text.toString(),
            oldText
        )
    }

    fun confirm() {
        if (tv_confirm.isSelected) {
            // In create mode the trimmed text with newlines removed is sent to createV2 along with
            // the name and picture; on success the label step opens with the untrimmed text, and
            // analytics logs result 0 on success and 1 on error.
            if (isChange == 0) {
                FamilyApi().createV2(
                    familyName, et_data.text.toString().trim().filter {
                        it != '\n'
                    }, pic, null, 2
                )
                    .mainThread().progressSubscribe({
                        val map = HashMap<String, Any>()
                        map["type"] = 1
                        map["result"] = 0
                        CreateFamilyV2LabelActivity.open(
                            this,
                            pic,
                            picStr,
                            familyName,
                            et_data.text.toString()
                        )

                        liveEvent("click", "next_btn_create_family", map)
                    }, this, onError = {
                        val map = HashMap<String, Any>()
                        map["type"] = 1
                        map["result"] = 1
                        liveEvent("click", "next_btn_create_family", map)
                    })
            } else {
                // In edit mode only the description field (field_type 3) of the current account's
                // family is updated, with the untrimmed text. The refreshed family info is then
                // posted on EventBus before the screen closes.
                FamilyApi().editInfo(
                    AccountManager.getInstance()
                        .account.userInfo.family?.family_id,
                    field_type = 3,
                    desc = et_data.text.toString()
                )
                    .mainThread()
                    .progressSubscribe({
                        EventBus.getDefault().post(UpdateFamilyEvent(it.family_info))
                        finish()
                    })
            }
        }
    }

    /**
     * When a FinishCreateFamilyEvent reaches this subscriber, it runs on the main thread and
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finshActivity(event: FinishCreateFamilyEvent) {
        finish()
    }
}
