/*
 * Shows a country picker during sign-up and, once a country is chosen, sends the collected profile
 * to the server to finish registration. open packs the profile into the intent, and initView
 * unpacks it and wires the indexed list, the search box and the next button. startConfig loads the
 * flag data, and setData spreads it over the hot chips and the indexed adapter. A pick from either
 * source lands in curSelectFlag and position_type, which initInfo sends and logs. Search filters
 * the cached curList locally, and curData lets clearing the search restore the full view without
 * reloading.
 */
package com.global.live.ui.picker

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagDataJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.DateUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.auth.LoginActivity
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.picker.indexablerv.IndexLayout
import com.global.live.utils.DayActiveEventUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FlowLayout
import com.global.live.widget.Loading
import com.global.live.widget.RtlEditText
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.solvevio.json.JSON
import com.solvevio.network.ClientErrorException
import com.solvevio.util.AndroidPlatformUtil

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoginSelectCountryActivity: BaseActivity() {

    companion object{
        /**
         * country is cast to Serializable so a null value can still be stored; initView reads it
         * back with getIntExtra, which yields 0 when the value is missing or null. birth is
         * expected in milliseconds, since initInfo divides it by 1000 before sending.
         */
        @JvmStatic
        fun open(activity: Activity, name: String,
                 gender: Int,
                 birth: Long,
                 country: Int?,
                 code: String?,
                 avatarId: Long = 0,token:String) {
            val intent = Intent(activity, LoginSelectCountryActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("gender", gender)
            intent.putExtra("birth", birth)
            intent.putExtra("country", country as Serializable?)
            intent.putExtra("code", code)
            intent.putExtra("avatarId", avatarId)
            intent.putExtra("token", token)
            activity.startActivity(intent)
        }
    }

    private  val accountApi: AccountApi by lazy { AccountApi() }
    var name: String? = null
    var gender: Int? = null
    var birth: Long? = null
    var country: Int? = null
    var code: String? = null
    var avatarId: Long? = null
    var token: String? = null
    /**
     * The chosen country, set either by a list row or by a hot chip; initInfo sends its
     * region_code and country, and both analytics events log its region_code.
     */
    var curSelectFlag: FlagJson? = null
    /**
     * Records where the selection came from: "all_list" for a list row or "popular_list" for a hot
     * chip, and stays "" until something is picked.
     */
    var position_type: String = ""
    /**
     * Used for stay_time in both the success event and the back-press event.
     */
    var startTime: Long = 0//开始时间
    /**
     * Full list from the last load; getList filters this list rather than the adapter's contents,
     * so a new search never narrows an earlier result.
     */
    var curList: ArrayList<FlagJson>? = null
    /**
     * The last non-empty load, kept so the close-search button can rebuild the view without
     * another request.
     */
    var curData: FlagDataJson? = null

    override fun isNeedLec(): View? {
        return findViewById<IndexLayout>(R.id.indexLayout)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_select_country
    }

    override fun initView() {
        startTime = System.currentTimeMillis()
        name = intent.getStringExtra("name")
        // Missing extras fall back to 0, so gender and birth are non-null by the time initInfo
        // applies !! to them.
        gender = intent.getIntExtra("gender", 0)
        birth = intent.getLongExtra("birth", 0)
        country = intent.getIntExtra("country", 0)
        code = intent.getStringExtra("code")
        avatarId = intent.getLongExtra("avatarId", 0)
        token = intent.getStringExtra("token")
        StatusBarCompat.setLightStatusBar(window, false)
        val statusHeight = StatusBarHeightUtil.getStatusBarHeight(this@LoginSelectCountryActivity)
        // Pushes the content down by the status bar height; the cast requires ll_content's parent
        // to be a FrameLayout.
        val viewGroup: FrameLayout.LayoutParams = findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams
        viewGroup.topMargin = statusHeight
        val manager = LinearLayoutManager(this@LoginSelectCountryActivity)
        findViewById<IndexLayout>(R.id.indexLayout).setLayoutManager(manager)
        findViewById<IndexLayout>(R.id.indexLayout).setCompareMode(2)
        adapter = CountryAdapter(this@LoginSelectCountryActivity)
        findViewById<IndexLayout>(R.id.indexLayout).setAdapter(adapter)
        findViewById<IndexLayout>(R.id.indexLayout).setOverlayStyle_Center()
        // Rows whose region_code is 0 or less are ignored. A valid row clears the highlight on the
        // last hot chip but leaves lastSelectView pointing at it.
        adapter.setOnItemContentClickListener { v, originalPosition, currentPosition, entity ->
            if (entity != null && entity.region_code > 0) {
                lastSelectView?.setBackgroundResource(0)
                curSelectFlag = entity
                adapter.notifyDataSetChanged()
                findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = true
                position_type = "all_list"
            }
        }
        findViewById<CommonTitleView>(R.id.titleView).setLeftClickListener {
            setResult(Activity.RESULT_CANCELED)
            this@LoginSelectCountryActivity.finish()
        }
        startConfig()
        // Retry from the error view repeats the whole load, including the loading state.
        emptyView?.setOnRefreshClick {
            startConfig()
        }
        liveEvent(this@LoginSelectCountryActivity, "show", "select_login_country")
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener {

            // The button's selected state doubles as the "country chosen" flag; it is only ever
            // set to true, by a list row or a hot chip.
            if (findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected) {
                initInfo()
            } else {
                ToastUtil.showLENGTH_SHORT(R.string.please_switch_country)
            }
        }
        findViewById<RtlEditText>(R.id.et_search)?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // onKey fires for both key-down and key-up, so the filter runs on key-up only.
                // Returning true keeps the key from reaching the edit text.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (event?.action == KeyEvent.ACTION_UP) {
                        getList()
                        findViewById<FlowLayout>(R.id.fl_hot).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_hot).visibility = View.GONE
                    }
                    return true
                }
                return false
            }
        })

        findViewById<RtlEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // When isNNNEmpty is true for the text, only the clear icon is shown and filtering
                // waits for enter, search or the search icon. Otherwise the icon is hidden and
                // getList runs, but getList applies a filter only when isNNNEmpty is true.
                if(isNNNEmpty(findViewById<RtlEditText>(R.id.et_search).text?.toString()?:"")){
                    findViewById<ImageView>(R.id.iv_close_search).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.iv_close_search).visibility = View.INVISIBLE
                    getList()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        findViewById<ImageView>(R.id.iv_country_search).setOnClickListener {
            getList()
            findViewById<FlowLayout>(R.id.fl_hot).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hot).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_close_search).setOnClickListener {
            findViewById<FlowLayout>(R.id.fl_hot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hot).visibility = View.VISIBLE
            findViewById<RtlEditText>(R.id.et_search).setText("")
            // Prefers the cached curData; only when no load has succeeded yet does it fall back to
            // a fresh request.
            if(curData!=null){
                setData(curData!!)
            }else{
                startConfig()
            }
            AndroidPlatformUtil.hideSoftInput(this@LoginSelectCountryActivity)
        }
    }

    /**
     * Filters curList by the trimmed search text and pushes the matches straight into the adapter.
     * The hot chips are untouched here, and the callers hide them.
     */
    private fun getList() {
        val str = findViewById<RtlEditText>(R.id.et_search).text.toString().trim()
        if (isNNNEmpty(str)) {
            val newList: ArrayList<FlagJson> = arrayListOf()
            curList?.forEach { bean ->
                var ret = bean.country?.contains(str) == true
                if (!ret) {
                    ret = bean.region_code.toString().contains(str)
                }
                if (ret) {
                    newList.add(bean)
                }
            }
            // An empty match still replaces the adapter data, so the list shows nothing alongside
            // the toast.
            if(newList.isNullOrEmpty()){
                ToastUtil.showLENGTH_SHORT(R.string.habi_empty_search)
            }
            adapter.setData(newList)
        }
    }

    /**
     * Sends the profile collected earlier plus the chosen country. On success it stores the
     * account, resets per-account preferences, posts LoginEvent and logs, and on failure it only
     * dismisses the loading view and reports.
     */
    fun initInfo() {
        Loading.showLoading(this)
        // birth is sent in seconds by integer division, for example 5000 ms becomes 5. The region
        // arguments are null if no country was picked, though the next button blocks that case.
        accountApi.initInfo(avatarId
                ?: 0, name ?: "", gender!!, birth!! / 1000, country, code, 0, null, 0, curSelectFlag?.region_code, curSelectFlag?.country).mainThread().compose(bindUntilEvent()).subscribe({ json ->
            AdjustEventUtils.sendRegComplete()
            // Gender 1 sends the female event and 2 the male event; any other value sends neither.
            if (gender != null && gender == 1) {
                AdjustEventUtils.sendRegFemale()
            } else if (gender != null && gender == 2) {
                AdjustEventUtils.sendRegMale()
            }
            // The raw millisecond birth is compared with the two DateUtils values. At or after the
            // 18-year value counts as under 18, at or before the 35-year value as over 35, and
            // anything in between as 18 to 35.
            val yearsAgo18 = DateUtils.getYearsAgo(18)
            val yearsAgo35 = DateUtils.getYearsAgo(35)
            if (birth!! >= yearsAgo18) {
                AdjustEventUtils.sendReg18Down()
            } else if (birth!! <= yearsAgo35) {
                AdjustEventUtils.sendReg35Up()
            } else {
                AdjustEventUtils.sendReg18_35()
            }
            LiveConfig.setLoginConfig(true)
            LiveConfig.getLiveConfig().bottom_tab_hit = json?.bottom_tab_hit
            LiveConfig.getLiveConfig().bottom_tab_voice_switch=json?.bottom_tab_voice_switch
            LiveConfig.getLiveConfig().bottom_tab_feed_switch=json?.bottom_tab_feed_switch
            LiveConfig.getLiveConfig().bottom_tab_dress_switch=json?.bottom_tab_dress_switch
            LiveConfig.getLiveConfig().bottom_tab_facetime_switch=json?.bottom_tab_facetime_switch
            Loading.dismiss(this)
            // The token passed in through the intent becomes the session token, and the temporary
            // id, token and flag are cleared only after saveToPreference has stored the response.
            AccountManager.getInstance().setToken(token)
            AccountManager.getInstance().saveToPreference(json)
            AccountManager.getInstance().tempId = 0
            AccountManager.getInstance().tempToken = null
            AccountManager.getInstance().flag = null
            AccountManager.getInstance().loginSuccess()
            var extraMap: JSONObject? = null
            var firstMain = json?.quick_match_room_id ?: 0
            // The extra map is built only if at least one of the three ids is above 0. With
            // quick_match_room_id 0 and main_tab_id 3, all four keys are put, and when it stays
            // null the ?. puts do nothing.
            if (firstMain > 0 || (json?.main_tab_id ?: 0) > 0 || (json?.main_kind_id ?: 0) > 0) {
                extraMap = JSONObject()
            }
            extraMap?.put("quick_match_room_id", json?.quick_match_room_id)
            extraMap?.put("main_tab_id", json?.main_tab_id)
            extraMap?.put("main_kind_id", json?.main_kind_id)
            extraMap?.put("open_room_from", json?.open_room_from)
            // The activity finishes before LoginEvent is posted, so the event is sent while this
            // screen is already closing.
            finish()
            EventBus.getDefault().post(LoginEvent(json?.deeplink, json?.voice_ab, extraMap))
            var commonPreference = AppInstances.getCommonPreference()
            var editor = commonPreference.edit()
            // Both guide timestamps are reset to 0 for the new account. Each write uses its own
            // editor and apply.
            editor.putLong("key_received_guide", 0)
            editor.apply()
            editor = AppInstances.getCommonPreference().edit()
            editor.putLong("key_received_guide_dress", 0)
            editor.apply()


            val showStayTimeSustain= JSONObject()
            showStayTimeSustain.put("showStayTimeSustain",true)
            AppInstances.getCommonPreference().edit().putString(
                "key_show_stay_sustain", showStayTimeSustain.toString())
                .apply()

            //新人注册的标志
            LiveConstants.newRegist = true

            //每个账号是否有埋点的准备工作
            val dayActiveObject: JSONObject
            val dayActiveStr = AppInstances.getCommonPreference().getString("key_day_active_event", null)
            // A missing, empty or "-1" stored value starts a fresh object; anything else is
            // parsed, and entries for other accounts are kept.
            dayActiveObject = if (!TextUtils.isEmpty(dayActiveStr) && !TextUtils.equals("-1", dayActiveStr)) {
                JSON.parseObject(dayActiveStr)
            } else {
                JSONObject()
            }
            val newAccountObject = JSONObject()
            newAccountObject.put(DayActiveEventUtils.initTime, System.currentTimeMillis())
            // Keyed by the new account id, so a second registration on the same device adds an
            // entry rather than replacing the whole object.
            dayActiveObject.put(AccountManager.getInstance().id.toString(), newAccountObject)
            AppInstances.getCommonPreference().edit().putString("key_day_active_event", dayActiveObject.toString()).apply()


            liveEvent(this, "info", "done", HashMap())
            val time: MutableMap<String, Any?> = HashMap()
            time.put("time", startTime)
            time.put("stay_time", System.currentTimeMillis() - startTime)
            time.put("country_code", curSelectFlag?.region_code)
            time.put("position_type", position_type)
            // duration_ms spans from LoginActivity.startTime, while stay_time above covers only
            // this screen.
            time.put("duration_ms", System.currentTimeMillis() - LoginActivity.startTime)
            time.put("is_success", 1)
            liveEvent(this, "reg_countrybutton", "click", time)
        }, { throwable ->
            Loading.dismiss(this)
            ToastUtil.showLENGTH_LONG(throwable)
            // Error code -3001 additionally clears the invitation code field; every failure shows
            // the throwable and is reported through LoginErrorEvent.
            if (throwable is ClientErrorException && throwable.errCode() == -3001) {
                findViewById<RtlEditText>(R.id.et_invitation_code).setText("")
            }
            LoginErrorEvent.loginErrorEvent(this@LoginSelectCountryActivity,"init_info",throwable)
        })
    }

    lateinit var adapter: CountryAdapter

    private fun startConfig() {
        emptyView?.showLoading()
        // A response counts as empty only when both list and hot_list are null or empty; the !=
        // false checks make a null response or null list count as empty.
        accountApi.getFlagList().mainThread().progressSubscribe({ json ->
            if ((json?.list?.isNullOrEmpty() != false) && (json?.hot_list?.isNullOrEmpty() != false)) {
                emptyView?.showEmpty()
            } else {
                emptyView?.hideEmpty()
                // setData runs before curData is stored.
                setData(json!!)
                curData = json
            }
        }) {
            emptyView?.showError()
        }
    }

    /**
     * Rebuilds the hot chips from hot_list and hands list to the adapter, replacing curList so
     * later searches filter the new data.
     */
    private fun setData(flagDataJson: FlagDataJson) {
        var layoutParams: LinearLayout.LayoutParams? = null
        // hot views are rebuilt on every call, so drop the previous ones first
        findViewById<FlowLayout>(R.id.fl_hot).removeAllViews()
        flagDataJson.hot_list?.forEach { json ->

            val loadView = LayoutInflater.from(this@LoginSelectCountryActivity).inflate(R.layout.item_region_hot, null)
            loadView.findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(json?.url)
            loadView.findViewById<TextView>(R.id.tv_name).setText(json?.country)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(36F))
            layoutParams?.marginEnd = UIUtils.dpToPx(10F)
            loadView.layoutParams = layoutParams
            // A chip click moves the highlight from the previous chip to this one and records the
            // selection. Clicking the same chip again only reapplies its background.
            loadView.setOnClickListener {
                curSelectFlag = json
                lastSelectView?.setBackgroundResource(0)
                loadView.setBackgroundResource(R.drawable.bg_radius_12_mc_stroke)
                adapter.notifyDataSetChanged()
                lastSelectView = loadView
                findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = true
                position_type = "popular_list"
            }
            findViewById<FlowLayout>(R.id.fl_hot).addView(loadView)
        }
        curList = flagDataJson.list
        // The selection callback passed to the adapter does nothing; picks from the list arrive
        // through the item click listener set in initView.
        adapter.setData(flagDataJson.list) { selectData ->
        }
    }

    /**
     * The hot chip that currently carries the highlight. Only chip clicks assign it, and list-row
     * clicks just clear its background.
     */
    var lastSelectView: View? = null



    public fun setHot(flagJson: FlagJson?) {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Logs the same reg_countrybutton event as a successful initInfo but with is_success 0.
     * super.onBackPressed runs first, so the event is sent while the activity is already
     * finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        var time: MutableMap<String, Any?> = HashMap()
        time.put("time", startTime)
        time.put("stay_time", System.currentTimeMillis() - startTime)
        time.put("country_code", curSelectFlag?.region_code)
        time.put("position_type", position_type)
        time.put("duration_ms", System.currentTimeMillis() - LoginActivity.startTime)
        time.put("is_success", 0)
        liveEvent(this, "reg_countrybutton", "click", time)
    }
}
