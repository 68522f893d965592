/*
 * Shows a list of dice-game questions in a chat and turns a tap on one into a sent chat message.
 * `bind` stores each row's question in `mItem`, which the row's click handler later reads. A tap
 * logs a `dice_action` click event, builds a JSON payload from that question, and sends it through
 * the hosting `ChatActivity`. Only then does it call `clickListener`.
 */
package com.global.live.ui.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.toJSONString
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.json.GameItemQuestionJson
import com.global.live.ui.chat.ChatActivity
import com.global.live.widget.fillet.FilletLabelTextView
import org.json.JSONObject

class DiceChooseQuestionAdapter(
    context: Context,
    val questionMesId: Long?,
    val clickListener: () -> Unit
) : HeaderAdapter<GameItemQuestionJson?>(context) {
    /**
     * Only used as the `from_mid`/`to_mid` analytics params; they stay 0 unless the caller sets
     * them before a row is tapped.
     */
    var fromId: Long = 0
    var toId: Long = 0

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<GameItemQuestionJson?> {
        return DiceChooseQuestionHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.layout_item_chat_choose_question, parent, false)
        )
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GameItemQuestionJson?>?, position: Int) {
        holder?.bind(data[position], position)
    }

    /**
     * Inner so the click handler can reach the adapter's `questionMesId`, `fromId`, `toId` and
     * `clickListener`.
     */
    inner class DiceChooseQuestionHolder(itemView: View) : BaseViewHolder<GameItemQuestionJson?>(itemView) {
        /**
         * Reassigned on every bind, so a recycled row's click always reports the question it
         * currently shows, not the one it was created for.
         */
        var mItem: GameItemQuestionJson? = null
        val fl_text: FilletLabelTextView = itemView.findViewById(R.id.fl_text)

        init {
            itemView.setOnClickListener {
                // The cast on the send line needs a `ChatActivity`; in any other context nothing
                // is logged, sent or called back.
                if (itemView.context !is ChatActivity) {
                    return@setOnClickListener
                }
                val params = HashMap<String, Any?>()
                params["action_name"] = "click_choose_dice_question"
                params["from_mid"] = fromId
                params["to_mid"] = toId
                params["topic_id"] = mItem?.id
                liveEvent(mContext, "click", "dice_action",params)
                // The payload carries the question text, a localized remark as `tips`, the
                // question id and the originating message id (may be null).
                val jsonObject = JSONObject()
                jsonObject.put("msg", mItem?.question)
                jsonObject.put("tips", itemView.context.getString(R.string.Hiya_dice_message_remark))
                jsonObject.put("question_id", mItem?.id)
                jsonObject.put("question_msg_id", questionMesId)
                (itemView.context as ChatActivity).say(jsonObject.toJSONString, 1044, false)
                // Runs only after the event is logged and the message is sent.
                clickListener()
            }
        }

        override fun bind(item: GameItemQuestionJson?, position: Int) {
            mItem = item
            fl_text.text = item?.question
        }
    }
}
