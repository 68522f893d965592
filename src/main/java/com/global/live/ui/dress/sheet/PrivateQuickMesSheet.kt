/*
 * Shows the user's saved quick messages in a bottom sheet and lets them pick, add or delete one.
 * The init block wires the list and buttons and then calls setData, which loads the list through
 * commonWord(1) and then settles the empty, error or list state. Adding goes through
 * AddQuickMesSheet, whose callback calls setData again. Deleting calls commonWord(3) for one item
 * and removes it locally once the request succeeds. Tapping a row passes its text to
 * itemClickLister and dismisses the sheet, and callback runs when the sheet leaves the window.
 */
package com.global.live.ui.dress.sheet

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.json.live.QuickMsgJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.EmptyView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

/**
 * callback is optional and runs from onDetachedFromWindow, so it fires every time the sheet is
 * detached, not only after a pick.
 */
class PrivateQuickMesSheet(activity: Activity, var callback: (() -> Unit)? = null) : BaseBottomSheet(activity) {
    val liveApi by lazy {
        LiveApi()
    }

    var adapter: QuickMesAdapter? = null

    /**
     * Set by the caller before the user taps a row; while it is null, a tap only dismisses the
     * sheet.
     */
    var itemClickLister: ItemClickLister? = null

    init {
        adapter = QuickMesAdapter(context)
        findViewById<RecyclerView>(R.id.rv_mes).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_mes).layoutManager =
            LinearLayoutManager(context)?.apply {
                orientation = RecyclerView.VERTICAL
            }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<FilletTextView>(R.id.tv_add).setOnClickListener {
            // The callback reloads the list after the add sheet reports back, so a new message
            // shows up here.
            AddQuickMesSheet(context as Activity){
                setData()
            }.showOption()
        }
        findViewById<EmptyView>(R.id.ev_empty).setOnRefreshClick {
            setData()
        }

        // Runs after the adapter and listeners are wired, so the first response has somewhere to
        // render.
        setData()
    }

    fun setData() {
        // The loading view appears only while nothing is listed, so a reload after an add keeps
        // the current rows visible.
        if (adapter?.getData().isNullOrEmpty()){
            findViewById<EmptyView>(R.id.ev_empty).showLoading()
        }
        liveApi.commonWord(1).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .subscribe({
                val list = it.list
                // A null list leaves the old rows and the add bar as they were; showEmpty still
                // decides the final state.
                if (list != null) {
                    adapter?.setData(list)
                    findViewById<FrameLayout>(R.id.fl_add).visibility=View.VISIBLE
                }
                showEmpty()
            }, {
                showError()
            })
    }
    private fun showEmpty(){

        // An empty or missing list shows the tappable prompt and hides the add bar, since the
        // prompt itself opens the add sheet.
        if (adapter?.getData().isNullOrEmpty()){
            findViewById<EmptyView>(R.id.ev_empty)?.showEmpty(getClickText(),R.drawable.ic_empty_no_data_visitors)
            findViewById<FrameLayout>(R.id.fl_add).visibility= View.INVISIBLE

        }else{
            findViewById<EmptyView>(R.id.ev_empty)?.hideEmpty()
        }
    }
    /**
     * Builds a two-line prompt whose second line is colored and clickable. For example, if tips
     * has 8 chars, the newline sits at index 8, so the span covers index 9 to the end.
     */
    fun getClickText(): SpannableString {
        val tips = resources.getString(R.string.No_quick_words)
        val tips2 = resources.getString(R.string.Click_to_add)
        val spannableString = SpannableString("$tips\n$tips2")
        // Highlight the trailing "click to add" part
        val postEndIndex = "$tips\n$tips2".lastIndexOf(tips2)
        val color1 = resources.getColor(R.color.CM)
        spannableString.setSpan(
            ColorSpan(color1),
            postEndIndex,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }


    private fun showError(){
        // On failure the error view replaces the list only when nothing is listed yet; otherwise
        // the rows already shown stay.
        if (adapter?.getData().isNullOrEmpty()){
            findViewById<EmptyView>(R.id.ev_empty).showError()
            findViewById<FrameLayout>(R.id.fl_add).visibility= View.INVISIBLE
        }else{
            findViewById<EmptyView>(R.id.ev_empty).hideEmpty()
        }
    }

    // 自定义一个 ClickableSpan 类
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        /**
         * Tapping the colored part opens the same add sheet as the add button and reloads the list
         * afterwards.
         */
        override fun onClick(widget: View) {
            // 点击事件的处理逻辑
            AddQuickMesSheet(context as Activity) {
                setData()
            }.showOption()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // 设置文本颜色和点击状态
            ds.isUnderlineText = true
            ds.color = color
        }
    }

    inner class QuickMesAdapter(context: Context) : HeaderAdapter<QuickMsgJson>(context) {

        override fun onCreateAdapterViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): BaseViewHolder<QuickMsgJson> {
            return QuickMesHolder(parent, R.layout.item_private_quick_mes)
        }

        override fun onBindAdapterViewHolder(
            holder: BaseViewHolder<QuickMsgJson>?,
            position: Int,
        ) {
            // deleteFun is replaced on every bind, so a recycled holder always deletes the item it
            // currently shows.
            holder?.bind(getData()[position], position)
            val item = getData()[position]
            val quickMesHolder = holder as QuickMesHolder
            quickMesHolder.apply {
                deleteFun ={
                    GLAlertDialog.Builder(mContext)
                        .setMessage(mContext.resources.getString(R.string.Delete_message),this@PrivateQuickMesSheet.resources.getString(R.string.Tips))
                        .setConfirm(R.string.Confirm)
                        { dialog ->
                            liveApi.commonWord(3,null,item.id)
                                .mainThread()
                                .subscribe({
                                    // The position is looked up by identity when the response
                                    // arrives, because earlier deletes or a reload may have moved
                                    // the row. If setData has since replaced the list, the index
                                    // is -1 and nothing is removed.
                                    val index = getData().indexOfFirst { it === item }
                                    if (index >= 0) {
                                        remove(index)
                                        this@QuickMesAdapter.notifyItemRemoved(index)
                                    }
                                    // When the last row is removed, showEmpty switches to the add
                                    // prompt and hides the add bar.
                                    if (getData().size==0){
                                        showEmpty()
                                    }
                                },{
                                    ToastUtil.showLENGTH_SHORT(it.message)
                                })
                        }
                        .setCancel(R.string.cancel)
                        .show()
                }
            }
        }

        inner class QuickMesHolder(view: ViewGroup, viewType: Int) :
            BaseViewHolder<QuickMsgJson>(view, viewType) {
            val ivDelete: ImageView = itemView.findViewById<ImageView>(R.id.iv_delete)
            val tvMes: FilletTextView = itemView.findViewById<FilletTextView>(R.id.tv_mes)
            var deleteFun:(()->Unit)? = null
            var mes:String?=null
            var data:QuickMsgJson?= null
            init {
                ivDelete.setOnClickListener {
                    deleteFun?.invoke()
                }
                itemView.setOnClickListener {
                    // Sends the text shown in the row rather than the bound data, then closes the
                    // sheet.
                    itemClickLister?.click(tvMes.text.toString())
                    dismiss()
                }
            }

            /**
             * A null item clears the row's text and fields.
             */
            override fun bind(item: QuickMsgJson?, position: Int) {
                tvMes.text = item?.msg
                mes =item?.msg
                data = item
            }
        }

    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_private_quick_mes
    }

    interface ItemClickLister{
        fun click(itemText:String)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callback?.invoke()
    }
}
