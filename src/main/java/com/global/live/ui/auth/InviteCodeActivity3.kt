/*
 * Shows the user's invite codes in a vertical list, each row with a time and a status label, and a
 * button that fetches a code's share details and copies them to the clipboard. onCreate sets
 * window and status bar flags, then requests invite_list; the adapter is only created and attached
 * to the RecyclerView once that response arrives on the main thread. initView moves the title
 * below the status bar and sets the root's gradient colors. Each Holder keeps its bound item in
 * mItem, so the one click listener made per holder always acts on the item bound to it at click
 * time.
 */
package com.global.live.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.InviteCodeItemJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.TBUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.CommonTitleView
import com.global.live.widget.fillet.FilletLabelLinearLayout

class InviteCodeActivity3 : BaseActivity() {

    companion object {
        /**
         * Uses a plain intent with no extras, because the screen loads all its data itself.
         */
        fun open(context: Context) {
            val intent = Intent(context, InviteCodeActivity3::class.java)
            context.startActivity(intent)
        }
    }

    val accountApi = AccountApi()

    override fun getLayoutResId(): Int {
        return R.layout.activity_invite_code3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Below API 23 the status bar color is set to 0; the fullscreen flags are applied before
        // super.onCreate is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, 0)
        }
        if (isFullScreen()) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)

        // The list is built inside the success callback, so the RecyclerView has no adapter or
        // layout manager until the response arrives.
        accountApi.invite_list()
            .mainThread()
            .progressSubscribe({

                val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                val adapter = InviteCodeAdapter(this)
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.adapter = adapter
                recyclerView.layoutManager = layoutManager
                // The list from the response may be null and is passed to setData as it is.
                adapter.setData(it?.list)
            }, this)
    }

    override fun initView() {
        val statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        // The cast requires the title view's parent to be a LinearLayout. The top margin equals
        // the status bar height, so the title sits just below it.
        var layoutParams = findViewById<CommonTitleView>(R.id.titleView).layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight


        // Three gradient stops, the first two the same color.
        findViewById<FilletLabelLinearLayout>(R.id.fll_root).filletViewModel.colors = intArrayOf(
            ColorUtils.parseColor("#9999FF"),
            ColorUtils.parseColor("#9999FF"),
            ColorUtils.parseColor("#A64DFF")
        )


    }


    inner class InviteCodeAdapter(context: Context) :
        HeaderAdapter<InviteCodeItemJson>(context) {
        override fun onBindAdapterViewHolder(holder: BaseViewHolder<InviteCodeItemJson>?, position: Int) {
            // The position indexes mDataList directly.
            holder?.bind(mDataList[position], position)
        }

        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<InviteCodeItemJson> {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_invite_code, parent, false)
            return Holder(view)
        }


        inner class Holder(val view: View) : BaseViewHolder<InviteCodeItemJson>(view) {

            val tv_time = itemView.findViewById<TextView>(R.id.tv_time)
            val tv_status = itemView.findViewById<TextView>(R.id.tv_status)
            val tv_action = itemView.findViewById<TextView>(R.id.tv_action)
            /**
             * Updated on every bind, so a recycled holder's listener uses the row it currently
             * shows.
             */
            var mItem : InviteCodeItemJson? = null
            init {
                tv_action.setOnClickListener {
                    // Sends the bound item's code, which is null if the holder was never bound.
                    accountApi.copy_code(mItem?.code).mainThread().progressSubscribe({

                        // Each part is added only if present. Example: union_id 5, code "AB", an
                        // Android URL and an empty iOS URL give "Agency 5\n", "Invitation Code
                        // AB\n" and "Android download <url>\n" lines. The iOS line, the last one,
                        // has no trailing newline.
                        var clipContent = ""
                        if (it?.union_id.thanZero()){
                            clipContent += "${this@InviteCodeActivity3.resources.getString(R.string.Agency)} ${it?.union_id}\n"
                        }
                        if(it!=null && !it?.code.isNullOrEmpty()){
                            clipContent += "${this@InviteCodeActivity3.resources.getString(R.string.Invitation_Code)} ${it?.code}\n"
                        }
                        if(it!=null && !it?.android_url.isNullOrEmpty()){
                            clipContent += "${this@InviteCodeActivity3.resources.getString(R.string.Android_download)} ${it?.android_url}\n"
                        }
                        if(it!=null && !it?.ios_url.isNullOrEmpty()){
                            clipContent += "${this@InviteCodeActivity3.resources.getString(R.string.IOS_download)} ${it?.ios_url}"
                        }
                        // Copies even when no part was added, which leaves an empty string.
                        TBUtils.copyTxt(clipContent)
                    }, mContext)
                }

            }


            override fun bind(item: InviteCodeItemJson?, position: Int) {
                mItem = item
                tv_time.text = item?.ct
                // Status 0 to 3 maps to Unused, Used, Deleted and Expired. For null or any other
                // value, tv_status keeps the text it had from an earlier bind.
                when (item?.status) {
                    0 -> {
                        tv_status.text = this@InviteCodeActivity3.resources.getString(R.string.Unused)
                    }
                    1 -> {
                        tv_status.text = this@InviteCodeActivity3.resources.getString(R.string.Used)
                    }
                    2 -> {
                        tv_status.text = this@InviteCodeActivity3.resources.getString(R.string.Deleted)

                    }
                    3 -> {
                        tv_status.text = this@InviteCodeActivity3.resources.getString(R.string.Expired)
                    }
                }
            }
        }


    }

}
