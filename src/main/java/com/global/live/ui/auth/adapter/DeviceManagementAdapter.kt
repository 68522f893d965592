/*
 * Lists the account's devices with each one's model, login source and login time, and lets the
 * user remove any device except the one in use. A row's remove button opens a non-cancelable
 * confirmation dialog. Its confirm action calls removeDid, which asks AccountApi to remove the
 * device. On success it drops the item, redraws the whole list and shows a toast. The row in use
 * gets a coloured suffix and a Using label instead of a Remove action.
 */
package com.global.live.ui.auth.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.account.DidInfoJson
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.common.UrlSpanTextView

class DeviceManagementAdapter(context: Context): HeaderAdapter<DidInfoJson>(context) {
    /**
     * Created on the first removal and reused for every later request from this adapter.
     */
    private val accountApi by lazy { AccountApi() }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DidInfoJson> {
        return Holder(parent, R.layout.item_device_management)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<DidInfoJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class Holder(parent: ViewGroup?, @LayoutRes layoutId: Int) : BaseViewHolder<DidInfoJson>(parent, layoutId) {
        private var mItem: DidInfoJson? = null
        init {
            itemView.findViewById<FakeBoldTextView>(R.id.tv_remove).setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    // The device currently in use cannot be removed
                    if (mItem?.use != true) {
                        GLAlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.Are_you_sure_to_remove_the_device, mItem?.model ?: ""), mContext.getString(R.string.Remove_Device))
                            .setCancelable(false)
                            .setConfirm(R.string.Remove) {
                                // mItem is read when Remove is confirmed, not when the dialog
                                // opened; a null item sends no request. A null use flag counts as
                                // not in use, so such rows can be removed.
                                mItem?.let { item ->
                                    removeDid(item)
                                }
                            }
                            .show()
                    }
                }
            }
        }

        override fun bind(item: DidInfoJson?, position: Int) {
            mItem = item
            itemView.apply {
                val model = item?.model ?: ""
                if (item?.use == true) {
                    findViewById<FakeBoldTextView>(R.id.tv_remove).isSelected = false
                    val spannableString = SpannableString("$model (${context.getString(R.string.This_Device)})")
                    // The span runs from model.length to the end, so only the appended suffix is
                    // coloured; with model "A1" it starts at index 2, the space before the
                    // bracket.
                    spannableString.setSpan(ColorSpan(ContextCompat.getColor(context, R.color.CT_5)), model.length, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    findViewById<UrlSpanTextView>(R.id.tv_device_name).text = spannableString
                    findViewById<FakeBoldTextView>(R.id.tv_remove).setText(R.string.Using)
                } else {
                    findViewById<FakeBoldTextView>(R.id.tv_remove).isSelected = true
                    findViewById<UrlSpanTextView>(R.id.tv_device_name).text = model
                    findViewById<FakeBoldTextView>(R.id.tv_remove).setText(R.string.Remove)
                }
                findViewById<FakeBoldTextView>(R.id.tv_login_fun).text = item?.source ?: ""
                // login_timestamp is in seconds and is scaled to milliseconds, so 1700 becomes
                // 1700000; a null value becomes 0.
                findViewById<FakeBoldTextView>(R.id.tv_login_time).text = DateUtils.getDateTime((item?.login_timestamp ?: 0L) * 1000L, "yyyy - MM -dd HH:mm:ss")
            }
        }
    }

    /**
     * A ClickableSpan whose click does nothing, used only to recolour text and to turn off the
     * underline that ClickableSpan draws by default.
     */
    inner class ColorSpan(val color: Int): ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }

        override fun onClick(widget: View) {}
    }

    /**
     * Only a success callback is given here. It removes the item by value and refreshes all rows
     * rather than a single position.
     */
    fun removeDid(item: DidInfoJson) {
        accountApi.removeDid(item.did).mainThread().progressSubscribe({ _: EmptyJson? ->
            remove(item)
            notifyDataSetChanged()
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
        }, mContext)
    }
}
