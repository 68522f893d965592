/*
 * Lists the entries for one language code and lets them be shared as plain text. open passes the
 * code as the "language" extra. initView uses Gson to parse the JSON that TestLanguage.getFanyi
 * returns for that code into the adapter. The title's right button then joins the adapter's items
 * into one string for a share chooser.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.test.adapter.TestLanguageAdapter
import com.global.live.widget.CommonTitleView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavidex.test.TestLanguage

class TestLanguageActivity : BaseActivity() {


    companion object {

        fun open(context: Context, language :String) {
            val intent =Intent(context, TestLanguageActivity::class.java)
            intent.putExtra("language",language)
            context.startActivity(intent)
        }
    }


    lateinit var adapter: TestLanguageAdapter
    var language : String? =null
    override fun getLayoutResId(): Int {
        return R.layout.activity_test_language
    }

    override fun initView() {
        language = intent.getStringExtra("language")
        val gson = Gson()
        adapter = TestLanguageAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Refresh and load-more are both off because the list is filled once from the parsed JSON.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        val languageList: List<TestLanguageJson?> = gson.fromJson(
                TestLanguage.getFanyi(this, language),
                object : TypeToken<List<TestLanguageJson?>?>() {}.type
        )
        adapter.setData(languageList)
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener { v ->
            var test = ""
            // Each item adds its index, three spaces, its key, two spaces and a newline. A null
            // item adds "null   null", because string concatenation writes null as that text.
            for (j in adapter.getData()) {
                test = test + j?.index + "   " + j?.key + "  \n"
            }
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, test)
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            share.type = "text/plain"
            startActivity(Intent.createChooser(share, resources.getString(R.string.Share)))
        }
    }

}
