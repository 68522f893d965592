/*
 * Shows another user's or one's own review tags in a three-column grid inside a bottom sheet, and
 * lets the viewer submit a selection for another user. The adapter reports its selection state
 * back through a callback that switches the selected look of tv_i_know. The same isSelf(uid) check
 * drives both the labels set in init and the action taken in onClick. A submission goes through
 * UserApi.review, then posts RefreshMemberEvent for uid and closes the sheet.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.user.ReviewTagJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.ui.user.adapter.ReviewsAdapter
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_reviews.view.*
import org.greenrobot.eventbus.EventBus

/**
 * is_reviewed is fixed for the life of the sheet. It is handed to the adapter and makes onClick
 * show a toast instead of sending a review.
 */
class ReviewsSheet(activity: Activity, val data: List<ReviewTagJson>, val uid: Long, private val is_reviewed: Boolean) :
    BaseBottomSheet(activity), View.OnClickListener {

    private val userApi: UserApi by lazy { UserApi() }

    var adapter: ReviewsAdapter

    override fun getLayoutResId(): Int? = R.layout.sheet_reviews

    init {
        val manager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)

        recyclerView.layoutManager = manager
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // The callback lets the adapter's selection state decide whether the button looks
        // selected.
        adapter = ReviewsAdapter(context, uid, is_reviewed) { tv_i_know.isSelected = it }

        if (AccountManager.getInstance().isSelf(uid)) {
            tv_i_know.setText(R.string.I_know)
            // On one's own profile the button starts out selected, so it looks active before any
            // tag is touched.
            tv_i_know.isSelected = true
            tv_reviews_title.setText(R.string.Impressions_I_received)
        } else {
            tv_i_know.setText(R.string.Evaluate_anonymously)
            tv_reviews_title.setText(R.string.Leave_your_impression)
        }

        tv_i_know.setOnClickListener(this)
        // The data is loaded into the adapter before it is attached to the RecyclerView, so the
        // first layout already has every tag.
        adapter.setData(data)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        if (v == tv_i_know) {
            if (AccountManager.getInstance().isSelf(uid)) {
                dismiss()
            } else {
                if (is_reviewed) {
                    ToastUtil.showLENGTH_SHORT(R.string.You_have_taged_him_her)
                } else {
                    review()
                }
            }
        }
    }

    fun review() {
        // An empty selection (length 0) sends nothing and gives no feedback, so the sheet stays
        // open.
        val select = adapter.getSelect()

        if (select.length() > 0) {
            // bindUntilEvent ties the request to the sheet's lifecycle, and mainThread delivers
            // the result on the UI thread, which the toast and dismiss need.
            userApi.review(uid, select)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    // Other screens listening for this event refresh this user's data.
                    EventBus.getDefault().post(RefreshMemberEvent(uid))
                    ToastUtil.showLENGTH_SHORT(R.string.Success)
                    dismiss()
                }, mActivity)
        }
    }
}
