/*
 * Shows a bottom sheet of preset quick messages for the current room, and tapping one sends it as
 * room text. The list comes from the constructor argument when one is given; otherwise it comes
 * from a DressApi request keyed by RoomInstance's roomId. Each row holder keeps the text it was
 * last bound to and sends it through LiveApi on click. The adapter's callback closes the sheet
 * only after a send succeeds.
 */
package com.global.live.ui.dress.sheet

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.dress.DressQuickMsgJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.dress.DressApi
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import kotlinx.android.synthetic.main.sheet_quick_mes.view.*

class QuickMesSheet(
    activity: Activity,
    data: ArrayList<DressQuickMsgJson>? = null
) : BaseBottomSheet(activity) {

    override fun getLayoutResId() = R.layout.sheet_quick_mes

    val dressApi: DressApi by lazy { DressApi() }

    // Built in init with a callback that dismisses the sheet; the row holders invoke it only from
    // the success branch of a send.
    var adapter: QuickMesAdapter? = null

    init {
        adapter = QuickMesAdapter(context) {
            dismiss()
        }

        // Only a null list triggers the fetch. An empty but non-null list is shown as is, with no
        // request.
        if (data == null)
            // The result is moved to the main thread before it touches the adapter, and the stream
            // is bound to the activity's lifecycle.
            dressApi.quickMsgList(RoomInstance.instance.roomId)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(activity))
                    .progressSubscribe({
                        // A null list in the response leaves the adapter's data unchanged, so the
                        // sheet stays empty.
                        if (it.list != null) adapter?.data = it.list as ArrayList<DressQuickMsgJson>
                    }, activity)
        else
            adapter?.data = data

        // The fetch is asynchronous, so its result usually reaches the adapter after it has been
        // attached here.
        rv_mes.adapter = adapter
        rv_mes.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        iv_close.setOnClickListener {
            dismiss()
        }

    }

    class QuickMesAdapter(
        context: Context,
        val func: () -> Unit
    ) : HeaderAdapter<DressQuickMsgJson>(context) {
        override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DressQuickMsgJson> {
            return QuickMesHolder(parent, R.layout.item_quick_mes)
        }

        override fun onBindAdapterViewHolder(holder: BaseViewHolder<DressQuickMsgJson>?, position: Int) {
            holder?.bind(data[position], position)
        }

        inner class QuickMesHolder(
            view: ViewGroup,
            viewType: Int
        ) : BaseViewHolder<DressQuickMsgJson>(view, viewType) {

            val liveApi: LiveApi by lazy { LiveApi() }

            val tv_mes: FilletTextView

            init {
                tv_mes = itemView.findViewById(R.id.tv_mes)
                // The listener reads mes when the row is tapped, not when the holder is created.
                // It therefore sends whatever item was last bound to this holder.
                itemView.setOnClickListener {
                    liveApi.liveSendText(
                        mes,
                        RoomInstance.instance.roomId,
                        0L
                    )?.mainThread()
                        ?.subscribe({
                            func()
                            liveEvent("send", "hi_success")
                        }, {
                            // On failure the sheet stays open and only the error message is shown.
                            ToastUtil.showLENGTH_SHORT(it.message)
                        })
                    // Logged as soon as the request is issued, whatever its outcome; the success
                    // event is logged separately in the callback.
                    liveEvent("click", "hi_sentence")
                }
            }

            var mes: String? = null
            /**
             * Keeps the sent text in step with the displayed text. A null item clears both to
             * null.
             */
            override fun bind(item: DressQuickMsgJson?, position: Int) {
                tv_mes.text = item?.msg
                mes = item?.msg
            }

        }
    }
}
