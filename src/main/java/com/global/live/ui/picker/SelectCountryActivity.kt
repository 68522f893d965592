/*
 * Lets the user pick a country or region and hands the choice back to the caller. startConfig
 * fetches the flag list through accountApi, and setData fills two areas: tappable hot chips in the
 * FlowLayout, and the full list in the indexed list via the adapter. Typed search filters the
 * cached curList into the adapter, and clearing the search rebuilds from the cached curData.
 * Picking an entry whose region_code is positive puts it in the result Intent under "kRegionCode",
 * sets RESULT_OK and finishes. Back from the title sets RESULT_CANCELED.
 */
package com.global.live.ui.picker

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagDataJson
import com.global.base.json.live.FlagJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.picker.indexablerv.IndexLayout
import com.global.live.widget.CommonTitleView
import com.global.live.widget.EmptyView
import com.global.live.widget.FlowLayout
import com.global.live.widget.RtlEditText
import com.global.live.widget.fillet.FilletWebImageView
import com.solvevio.util.AndroidPlatformUtil

class SelectCountryActivity : BaseActivity() {
    /**
     * Full list from the last setData. It is null until a load succeeds, so an early search gives
     * an empty result.
     */
    var curList: ArrayList<FlagJson>? = null
    /**
     * Last response that had content. It is set only after setData succeeds, and the close-search
     * button reuses it instead of fetching again.
     */
    var curData: FlagDataJson? = null
    lateinit var adapter: CountryAdapter

    private val accountApi: AccountApi by lazy { AccountApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_country
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        val statusBarHeight: Int = StatusBarHeightUtil.getStatusBarHeight(this)
        // Pushes the content below the status bar by editing its params in place before layout.
        // The cast needs the parent of ll_content to be a FrameLayout.
        val lp = findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams
        lp.topMargin = statusBarHeight
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<IndexLayout>(R.id.indexLayout).setLayoutManager(mLayoutManager)
        findViewById<IndexLayout>(R.id.indexLayout).setCompareMode(2)
        adapter = CountryAdapter(this)
        findViewById<IndexLayout>(R.id.indexLayout).setAdapter(adapter)
        findViewById<IndexLayout>(R.id.indexLayout).setOverlayStyle_Center()
        // A null entry or one with region_code 0 or below is ignored, and the screen stays open.
        adapter.setOnItemContentClickListener { _, _, _, entity ->
            if (entity != null && entity.region_code > 0) {
                val intent = Intent()
                intent.putExtra("kRegionCode", entity)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        // Consumes both the down and the up event of Enter or Search, but acts only on ACTION_UP,
        // so one press runs one search. It also hides the hot section.
        findViewById<RtlEditText>(R.id.et_search)?.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SEARCH -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        getList()
                        findViewById<FlowLayout>(R.id.fl_hot).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_hot).visibility = View.GONE
                    }
                    true
                }
                else -> {
                    false
                }
            }
        }
        findViewById<RtlEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Reads the field itself instead of s. When isNNNEmpty holds for the text, only the
            // close icon is shown. Otherwise the icon is hidden and getList runs.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<RtlEditText>(R.id.et_search).text?.toString().orEmpty()
                        .isNNNEmpty()
                ) {
                    findViewById<ImageView>(R.id.iv_close_search).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.iv_close_search).setVisibility(View.INVISIBLE)
                    getList()
                }
            }

        })
        findViewById<CommonTitleView>(R.id.titleView).setLeftClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        startConfig()
        // Retry from the error or empty state runs the same fetch again.
        emptyView?.setOnRefreshClick { startConfig() }
        findViewById<ImageView>(R.id.iv_country_search).setOnClickListener {
            getList()
            findViewById<FlowLayout>(R.id.fl_hot).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_hot).setVisibility(View.GONE)
        }
        findViewById<ImageView>(R.id.iv_close_search).setOnClickListener {
            findViewById<FlowLayout>(R.id.fl_hot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hot).visibility = View.VISIBLE
            findViewById<RtlEditText>(R.id.et_search).setText("")
            // Restores the unfiltered data from the cache if one exists, and fetches only when
            // nothing has loaded yet.
            curData?.let { setData(it) } ?: startConfig()
            AndroidPlatformUtil.hideSoftInput(this)
        }
    }

    private fun getList() {
        // The key is trimmed and matched case-sensitively as a substring of the country name or of
        // the region_code digits. For example, "86" matches codes 86 and 860.
        val key = findViewById<RtlEditText>(R.id.et_search).text.toString().trim()
        if (key.isNNNEmpty()) {
            val temp = ArrayList<FlagJson>()
            curList?.forEach {
                if (it.country.orEmpty()
                        .contains(key) || it.region_code.toString().orEmpty().contains(key)
                ) {
                    temp.add(it)
                }
            }
            // Even with no match, the empty list still goes to the adapter, so the rows clear and
            // a toast explains why.
            if (temp.isEmpty()) {
                ToastUtil.showLENGTH_SHORT(R.string.habi_empty_search)
            }
            adapter.setData(temp)
        }
    }

    private fun startConfig() {
        emptyView?.showLoading()
        accountApi.getFlagList()
            .mainThread()
            .progressSubscribe({ json ->
                if (json != null && (!json.list.isNullOrEmpty() || !json.hot_list.isNullOrEmpty())) {
                    emptyView?.hideEmpty()
                    setData(json)
                    curData = json
                } else {
                    emptyView?.showEmpty()
                }
            }, onError = {
                emptyView?.showError()
            })
    }

    private fun setData(json: FlagDataJson) {
        // Clears the old chips first, because setData runs again on close-search and the chips
        // would otherwise be duplicated.
        findViewById<FlowLayout>(R.id.fl_hot).removeAllViews()
        json.hot_list?.forEach {
            // The chip is inflated without a parent, so its layout params are set in code: 20dp
            // high, with a 30dp end margin and a 16dp bottom margin, each converted to pixels.
            val view = LayoutInflater.from(this).inflate(R.layout.item_region_hot, null)
            view.findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(it?.url)
            view.findViewById<TextView>(R.id.tv_name).text = it?.country
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                UIUtils.dpToPx(20f)
            )
            params.marginEnd = UIUtils.dpToPx(30f)
            params.bottomMargin = UIUtils.dpToPx(16f)
            view.layoutParams = params
            // Each chip's click returns the entry it was built from.
            view.setOnClickListener { _ ->
                setHot(it)
            }
            findViewById<FlowLayout>(R.id.fl_hot).addView(view)
        }
        curList = json.list
        adapter.setData(json.list) { }
    }


    /**
     * Handles chip taps with the same rule as a list tap. Only a non-null entry with a positive
     * region_code is returned.
     */
    fun setHot(countryBean: FlagJson?) {
        if (countryBean != null && countryBean.region_code > 0) {
            val intent = Intent()
            intent.putExtra("kRegionCode", countryBean)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, SelectCountryActivity::class.java),
                requestCode
            )
        }

        @JvmStatic
        fun open(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(Intent(activity, SelectCountryActivity::class.java))
        }
    }

    /**
     * Gives the base class the indexed list view for its isNeedLec hook.
     */
    override fun isNeedLec(): View? {
        return findViewById<IndexLayout>(R.id.indexLayout)
    }
}
