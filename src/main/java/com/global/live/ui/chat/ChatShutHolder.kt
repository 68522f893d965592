/*
 * Chat row that lets the user choose who may message them. Tapping ll_open_sheet opens a bottom
 * sheet of up to three options tied to user_receive_permission values 2, 1 and 0, and the option
 * matching the stored value is marked. Picking an option sends that value to the server through
 * misScwitchCtl. When the request returns, the value is written to the cached user info, saved to
 * preferences, and announced with a ChangeStrangerDisturbEvent. bind only stores the item, and the
 * sheet never depends on it.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.live.event.ChangeStrangerDisturbEvent
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectPerssionReceiveBottomSheet
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ChatShutHolder(parent: ViewGroup, layout: Int)  :
    ChatViewHolder(parent,layout) {

    var mItem : Chat? = null
    val ll_open_sheet: LinearLayout? = view.findViewById(R.id.ll_open_sheet)
    /**
     * Created on the first permission change, not when the row is built.
     */
    val liveApi:LiveApi by lazy { LiveApi() }


    /**
     * Set once at construction rather than in bind, because the sheet's contents come from the
     * account, not from the bound chat.
     */
    init {
        ll_open_sheet?.setOnClickListener {
            showChatDisturbSheet()
        }
    }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
    }

    /**
     * The list is rebuilt on each tap so the marked option reflects the permission as stored at
     * that moment.
     */
    fun showChatDisturbSheet() {
        val list = ArrayList<BaseSelectBottomSheet.OptionItem>()
        // the block option is only offered to users allowed to use it
        if (AccountManager.getInstance().userInfo.allow_chat_block_mode == true) {
            // The boolean is true when the stored permission equals this option's value (2 here).
            // The "desc" extra carries the option's explanatory line.
            list.add(
                BaseSelectBottomSheet.OptionItem(
                    view.context.getString(R.string.Hiya_block),
                    R.string.Hiya_block,
                    AccountManager.getInstance().userInfo.user_receive_permission == 2, JSONObject().apply {
                        put("desc", view.context.getString(R.string.Hiya_block_detail))
                    }
                )
            )
        }
        list.add(
            BaseSelectBottomSheet.OptionItem(
                view.context.getString(R.string.Hiya_hide),
                R.string.Hiya_hide,
                AccountManager.getInstance().userInfo.user_receive_permission == 1, JSONObject().apply {
                    put("desc", view.context.getString(R.string.User_messages_that_I_have_not_responded))
                }
            )
        )
        list.add(
            BaseSelectBottomSheet.OptionItem(
                view.context.getString(R.string.Shut),
                R.string.Shut,
                AccountManager.getInstance().userInfo.user_receive_permission == 0, JSONObject().apply {
                    put("desc", view.context.getString(R.string.Receive_messages_from_everyone))
                }
            )
        )
        // Casts the holder's context to Activity; any other context makes this cast throw.
        SelectPerssionReceiveBottomSheet(view.context as Activity
            , object : BaseSelectBottomSheet.OnSheetItemClickListener {
                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                    // Each option's tag is the string resource id given when it was built, so the
                    // three ids pick the value to send.
                    when (tag) {
                        R.string.Hiya_block -> misSwitchCtl(
                            2,
                            "user_receive_permission"
                        )
                        R.string.Hiya_hide -> misSwitchCtl(
                            1,
                            "user_receive_permission"
                        )
                        R.string.Shut -> misSwitchCtl(
                            0,
                            "user_receive_permission"
                        )
                    }
                }

            })
            .apply {
                addItems(list)
            }.showOption()
    }

    fun misSwitchCtl(value: Int, switch_name: String) {
        liveApi.misScwitchCtl(switch_name, value)
                .mainThread().progressSubscribe {
                    // The cached and persisted permission change only inside this callback, after
                    // the server call returns. Until then the sheet still shows the old value.
                    AccountManager.getInstance().userInfo.setUser_receive_permission(value)
                    AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
                    // Values 0 and 2 post true and value 1 posts false. Any other value posts no
                    // event.
                    when(value){
                        0 -> EventBus.getDefault().post(ChangeStrangerDisturbEvent(true))
                        1 -> EventBus.getDefault().post(ChangeStrangerDisturbEvent(false))
                        2 -> EventBus.getDefault().post(ChangeStrangerDisturbEvent(true))
                    }
                }
    }


}
