/*
 * Shows a bottom sheet where the user picks a mood from a three-column staggered grid filled by
 * AccountApi().feelingList(), then saves it with setFeeling. Each pick in the adapter goes through
 * changMoodStatus. That method stores selectMood and sets the confirm button's selected state, and
 * onClick reads that state to decide whether to send. On success the sheet opens
 * ChooseMoodSuccessSheet with the chosen mood, dismisses itself, then hands the mood to
 * changeSuccess. Opening the sheet also logs a "show" event carrying the from value.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MoodDataJson
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.post.adapter.PostMoodAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class ChooseMoodSheet(
    activity: Activity,
    var moodData: MoodDataJson? = null,
    isActive: Boolean = false,
    var from: String? = null,
    var changeSuccess: ((MoodDataJson?) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener {
    var moodAdapter: PostMoodAdapter? = null
    /**
     * Last mood the adapter reported, or null. onClick sends its id and passes it on after a
     * successful save.
     */
    var selectMood: MoodDataJson? = null

    init {
        // The sheet cannot be cancelled, so it closes only through iv_close or after a successful
        // save.
        setCancelable(false)
        val flexLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // The adapter gets the starting moodData, and its change callback forwards each new pick
        // to changMoodStatus.
        moodAdapter = PostMoodAdapter(activity, moodData).apply {
            this.listener = object : PostMoodAdapter.MoodChangeLister {
                override fun Change(
                    oldMoodData: MoodDataJson?,
                    currMoodData: MoodDataJson?
                ) {
                    changMoodStatus(currMoodData)
                }
            }
        }
        findViewById<RecyclerView>(R.id.cv_mood).setLayoutManager(flexLayoutManager)
        findViewById<RecyclerView>(R.id.cv_mood).setAdapter(moodAdapter)
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // Loads the mood list asynchronously, delivering on the main thread and bound to this
        // sheet's lifecycle. A null list is passed to setData as null.
        AccountApi().feelingList()
            .mainThread().compose(this.bindUntilEvent())
            .progressSubscribe({ moodLists ->
                moodAdapter?.setData(moodLists?.list?.toList())
                moodAdapter?.notifyDataSetChanged()
            }, mActivity)
        // Only for isActive are the title and content replaced with the Mood_Today and Show_State
        // strings.
        if (isActive) {
            findViewById<FakeBoldTextView>(R.id.tv_topic).text =
                resources.getString(R.string.Mood_Today)
            findViewById<FakeBoldTextView>(R.id.tv_content).text =
                resources.getString(R.string.Show_State)
        }
        // from may be null, in which case the event carries a null value.
        val params = HashMap<String, String?>()
        params["from"] = this.from
        context.liveEvent("show", "mood_update_popup", params)
    }


    /**
     * Confirm turns selected only for a non-null pick that is not equal to the starting moodData,
     * so tapping the current mood again leaves confirm unselected.
     */
    fun changMoodStatus(moodData: MoodDataJson?) {
        findViewById<FilletTextView>(R.id.tv_confirm).isSelected =
            (moodData != null && moodData != this.moodData)
        this.selectMood = moodData
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_choose_mood

    override fun onClick(v: View?) {
        when (v) {
            findViewById<FilletTextView>(R.id.tv_confirm) -> {
                // The selected state acts as the enabled flag, so a tap on an unselected confirm
                // does nothing.
                if (findViewById<FilletTextView>(R.id.tv_confirm).isSelected)
                    AccountApi().setFeeling(selectMood?.id?.toLong())
                        .mainThread().compose(this.bindUntilEvent())
                        .progressSubscribe({
                            // The success sheet is opened before this one dismisses, and
                            // changeSuccess runs last with the same selectMood.
                            ChooseMoodSuccessSheet(
                                mActivity,
                                selectMood!!
                            ).showOption()
                            dismiss()
                            changeSuccess?.invoke(selectMood)
                        }, mActivity)
            }
            findViewById<ImageView>(R.id.iv_close) -> {
                dismiss()
            }
        }
    }
}
