/*
 * Shows an indexed, searchable list of countries or regions loaded from the account API and
 * returns the one the user picks to the caller. initView sets up the list, title bar and retry
 * handler, then startConfig fetches the flag data. On success, setData adds a header section for
 * the hot entries and fills the main adapter. Picking an entry with a positive region_code from
 * either section finishes with RESULT_OK and that FlagJson under "kRegionCode". The title bar's
 * back button finishes with RESULT_CANCELED.
 */
package com.global.live.ui.picker

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagDataJson
import com.global.base.json.live.FlagJson
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.picker.indexablerv.SimpleHeaderAdapter
import kotlinx.android.synthetic.main.activity_select_country.*

class SelectCountryV1Activity : BaseActivity() {
    private val accountApi: AccountApi by lazy { AccountApi() }
    override fun getLayoutResId(): Int {
        return R.layout.activity_select_country
    }

    lateinit var adapter: CountryAdapter
    lateinit var hotAdapter: SimpleHeaderAdapter<FlagJson>
    override fun initView() {
        val title = intent.getStringExtra("title")
        titleView.setTitleMsg(title)
        val layoutManager = LinearLayoutManager(this)
        indexLayout.setLayoutManager(layoutManager)
        indexLayout.setCompareMode(2)
        adapter = CountryAdapter(this)
        indexLayout.setAdapter(adapter)
        indexLayout.setOverlayStyle_Center()
        // Rows whose json is null or whose region_code is zero or below are ignored, so tapping
        // them leaves the screen open.
        adapter.setOnItemContentClickListener { view, currentPosition, beforePosition, json ->
            if (null != json && json.region_code > 0) {
                val intent = Intent()
                intent.putExtra("kRegionCode", json)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        titleView.setLeftClickListener { view ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        startConfig()
        // The retry button on the empty view runs the whole load again, including the loading
        // state and the setData call.
        getEmptyView()?.setOnRefreshClick { startConfig() }

    }

    private fun startConfig() {
        getEmptyView()?.showLoading()
        accountApi.getFlagList().mainThread().progressSubscribe({ json ->
            if (json?.list.isNullOrEmpty() && json?.hot_list.isNullOrEmpty()) {
                getEmptyView()?.showEmpty()
            } else {
                getEmptyView()?.hideEmpty()
                setData(json)
            }
        }, onError = {
            getEmptyView()?.showError()
        })
    }

    private fun setData(flagDataJson: FlagDataJson) {
        // When there are no hot entries, the header adapter gets a null index letter, a null title
        // and an empty list.
        val hasHot = !flagDataJson.hot_list.isNullOrEmpty()
        hotAdapter = SimpleHeaderAdapter<FlagJson>(
            adapter,
            if (hasHot) "#" else null,
            if (hasHot) getString(R.string.Popular_country_or_region) else null,
            flagDataJson.hot_list ?: ArrayList()
        )
        indexLayout.addHeaderAdapter(hotAdapter)
        hotAdapter.setOnItemHeaderClickListener { view, currentPosition, json ->
            if (null != json && json.region_code > 0) {
                val intent = Intent()
                intent.putExtra("kRegionCode", json)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // The search fragment, once set, is bound from the callback passed to setData, so both
        // views share the same list.
        adapter.setData(flagDataJson.list) {
            if (::mSearchFragment.isInitialized) mSearchFragment.bindData(flagDataJson.list)
        }

    }

    override fun isNeedLec(): View? {
        return indexLayout
    }

    // Every read is guarded by isInitialized because this field may never be assigned before it is
    // used.
    lateinit var mSearchFragment: SearchCountryFragment
    override fun onBackPressed() {
        // While the search fragment is visible, back only hides it and the activity stays open;
        // otherwise the usual back handling runs.
        if (::mSearchFragment.isInitialized && !mSearchFragment.isHidden) {
            supportFragmentManager
                .beginTransaction()
                .hide(mSearchFragment).commit()
            return
        }
        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, topic: String, launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(activity, SelectCountryV1Activity::class.java)
            intent.putExtra("title", topic)
            launcher.launch(intent)
        }

    }
}
