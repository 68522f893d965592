/*
 * Shows a non-cancelable bottom sheet listing the current user's historical avatars in a
 * four-column grid and lets them pick one. The adapter's selection callback toggles the confirm
 * button's isSelected flag, which onClick reads as the enable switch. Confirming with a positive
 * id hands the choice and updateLister to LoadingAvatarSheet and closes this sheet. showEmpty
 * swaps the grid for an empty message when there are no photos.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.account.ProfileUpdtaJson
import com.global.base.json.img.URLStruct
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.user.adapter.ArtyPhotosAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLabelTextView

/**
 * description ：头像选择器
 */
class HistoricalAvatarSheet(
    val activity: Activity,
    var updateLister: ((ProfileUpdtaJson?) -> Unit)? = null,
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Assigned in init before any other member reads it, so showEmpty and onClick may use it.
     */
    private lateinit var adapter: ArtyPhotosAdapter

    init {
        isCancelable = false
        val layoutManager = GridLayoutManager(context, 4)
        adapter =
            ArtyPhotosAdapter(
                context,
                findViewById(R.id.avatarRecyclerView),
                { urlStruct: URLStruct, select: Boolean ->
                    findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).isSelected = select
                })
        findViewById<RecyclerView>(R.id.avatarRecyclerView).layoutManager =
            layoutManager
        findViewById<RecyclerView>(R.id.avatarRecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.avatarRecyclerView).overScrollMode =
            View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.avatarRecyclerView).isNestedScrollingEnabled =
            false
        // Data is read once from the account's userInfo when the sheet is built, so later changes
        // to arty_photos do not show here.
        adapter.setData(AccountManager.getInstance().userInfo.arty_photos as List<URLStruct?>?)
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).setOnClickListener(
            this
        )
        // Seeds the confirm state from the adapter's current selection instead of waiting for a
        // callback.
        findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).isSelected = adapter.isSelect()
        // Must run after setData, since it decides by adapter.data.
        showEmpty()
        emptyView?.setBackgroundColor(Color.TRANSPARENT)
        emptyView?.setPaddingRelative(0, UIUtils.dpToPx(50f), 0, 0)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_historical_avatar
    }

    override fun onClick(v: View?) {
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
            dismiss()
        } else if (v == findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm)) {
            if (findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).isSelected) {
                // A null selection or an id of 0 or less makes the tap a no-op and keeps the sheet
                // open.
                if ((adapter.getSelect()?.id ?: 0L) > 0) {
                    //使用历史头像
                    val sheet = LoadingAvatarSheet(
                        activity,
                        mAvatarID = adapter.getSelect()?.id,
                        updateLister = updateLister
                    )
                    sheet.showOption()
                    // The new sheet is shown before this one closes, and updateLister is passed on
                    // unchanged rather than called here.
                    dismiss()
                }
            }
        }

    }

    /**
     * 展示空布局
     */
    fun showEmpty() {
        if (adapter.data.isNotEmpty()) {
            emptyView?.hideEmpty()
            findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).setVisibility(View.VISIBLE)
        } else {
            emptyView?.showEmpty(
                context.getString(R.string.No_historical_avatar),
                R.drawable.ic_empty_no_data_visitors
            )
            // INVISIBLE rather than GONE keeps the button's space in the layout while the empty
            // message shows.
            findViewById<FilletLabelTextView>(R.id.tv_sheet_confirm).setVisibility(View.INVISIBLE)
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<LinearLayout>(R.id.llAvatarRecyclerView)
    }
}
