/*
 * Shows a list of push-notification settings, where each row is either an on/off toggle (type 0)
 * or a choice row (type 1) that shows the current audience label. Tapping a toggle row or its
 * switch sends the flipped status through RoomApi.setPushInformSetting and passes the returned
 * SettingListJson to selectSuccess. Tapping a choice row opens DetailPushSettingSheet with the
 * same callback. Rows with id 19 open the notification permission screen instead of calling the
 * server.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.SettingItemJson
import com.global.base.json.live.SettingListJson
import com.global.base.utils.TBUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import com.global.live.ui.user.sheet.DetailPushSettingSheet
import com.global.live.widget.AppSwitch
import com.global.live.widget.FakeBoldTextView

/**
 * The adapter never writes to mDataList itself, so a changed setting appears on screen only
 * through whatever the holder of selectSuccess does with the list it receives.
 */
class DetailPushSettingLineAdapter(context: Context, var selectSuccess: ((SettingListJson) -> Unit)? = null) :
    HeaderAdapter<SettingItemJson>(context) {

    /**
     * Created on the first setPush call and reused for every later request from this adapter.
     */
    val roomApi by lazy { RoomApi() }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<SettingItemJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SettingItemJson> {
        return DetailHolder(LayoutInflater.from(mContext).inflate(R.layout.item_detail_setting_line, parent, false))
    }


    inner class DetailHolder(val view: View) : BaseViewHolder<SettingItemJson>(view) {

        private var mItem: SettingItemJson? = null

        /**
         * Listeners are registered once per holder and read mItem when clicked, so a recycled
         * holder acts on the row it was most recently bound to.
         */
        init {
            itemView.setOnClickListener {
                // A null item or any type other than 0 or 1 makes the row tap do nothing.
                when (mItem?.type) {

                    0 -> {
                        // Item 19 opens the system notification permission instead of a server setting
                        if (mItem?.id == 19L) {
                            TBUtils.openNotificationPermission(mContext)

                        } else {
                            setPush(mItem)
                        }
                    }
                    1 -> {
                        // The cast requires the adapter's views to live in an Activity context;
                        // the sheet gets the tapped item and the same selectSuccess callback.
                        DetailPushSettingSheet(itemView.context as Activity, mItem, selectSuccess).showOption()
                    }

                }

            }

            // The switch gets its own listener so a tap on it takes the same path as a row tap; it
            // does not check the type because bind shows the switch only on type 0 rows.
            itemView.findViewById<AppSwitch>(R.id.switch_button).setOnClickListener {
                if (mItem?.id == 19L) {
                    TBUtils.openNotificationPermission(mContext)

                } else {
                    setPush(mItem)
                }

            }

        }

        /**
         * Visibility is set both ways in each branch so a recycled view never shows both the
         * switch and the right-hand label.
         */
        override fun bind(item: SettingItemJson?, position: Int) {
            mItem = item

            itemView.apply {

                findViewById<ImageView>(R.id.iv_cover).glideLoad(mItem?.icon)
                findViewById<FakeBoldTextView>(R.id.tv_mes).text = mItem?.desc

                when (mItem?.type) {

                    0 -> {
                        findViewById<AppSwitch>(R.id.switch_button).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_right_mes).visibility = View.GONE
                        // Status 0 means on, so the switch is checked only for 0; for example,
                        // status 0 shows checked and a tap then sends 1.
                        findViewById<AppSwitch>(R.id.switch_button).isChecked = mItem?.status == 0L
                    }
                    1 -> {
                        findViewById<LinearLayout>(R.id.ll_right_mes).visibility = View.VISIBLE
                        findViewById<AppSwitch>(R.id.switch_button).visibility = View.GONE

                        // Status 1, 2 and 3 map to the Followed, Friends and Not Allow labels; any
                        // other value, including null, shows the All label.
                        findViewById<FakeBoldTextView>(R.id.tv_right).text = when (mItem?.status) {
                            1L -> mContext.resources.getString(R.string.Followed_select)
                            2L -> mContext.resources.getString(R.string.Friends_select)
                            3L -> mContext.resources.getString(R.string.Not_Allow_select)
                            else -> mContext.resources.getString(R.string.ALL_select)
                        }

                    }
                }
            }
        }
    }

    /**
     * Sends the opposite of the current status: 0 becomes 1, and any other value, including a null
     * item or status, becomes 0. Only a success handler is passed, and the item's local status is
     * left as it was.
     */
    fun setPush(mItem: SettingItemJson?) {

        roomApi.setPushInformSetting(
            mItem?.id,
            if (mItem?.status == 0L) 1L else 0L
        ).mainThread().progressSubscribe({
            selectSuccess?.invoke(it)
        })
    }

}
