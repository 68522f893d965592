/*
 * Builds and shows a centered dialog with a title, a message, up to three buttons, an optional
 * tickable row and an optional pick list, all inside one layout inflated per instance. The private
 * setters of GLAlertDialog each find a child of contentView by id and fill it, hide it or attach a
 * listener; Builder creates the dialog in its field initializer and forwards each chained call to
 * one of these setters. The button listeners read Builder.isDismiss only when clicked, so
 * setDismiss_2 takes effect whether it is called before or after the buttons are set. show() sizes
 * the window only after the dialog is displayed.
 */
package com.global.live.widget

import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.DialogItemJson
import com.global.base.utils.UIUtils
import com.global.live.widget.adapter.DialogAdapter
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.maxHeight.MaxHeightLinearLayout

/**
 * The constructor is private, so in this file it is reached only through Builder;
 * confirmFillColorRes is chosen once from HiyaBase.isPro and is applied only by setConfirmText.
 */
class GLAlertDialog private constructor(
    context: Context,
    resource: Int = R.layout.dialog_content_view,
    var confirmFillColorRes: Int = if (HiyaBase.isPro) R.color.CM_PRO else R.color.CM
) {
    /**
     * Every show, dismiss, cancel and dismiss-listener call goes to this dialog, which displays
     * contentView.
     */
    private val alertDialog = AnimDialog(context)
    /**
     * Stays null until setPickData gets a non-empty list; getAdapterSelectId then returns -1.
     */
    var adapter: DialogAdapter? = null
    /**
     * Inflated once per instance. Setters that look up ids without ?. require those ids to exist
     * in the chosen layout, or they throw a NullPointerException.
     */
    var contentView: View = LayoutInflater.from(context).inflate(resource, null)

    private fun setPickData(data: List<DialogItemJson>) {
        if (data.isNotEmpty()) {
            // Removes the title's bottom margin so the list sits directly under the title.
            clearTitleBottomMargin()
            adapter = DialogAdapter(contentView.context)
            val listView = contentView.findViewById<RecyclerView>(R.id.rcy_pick_select)
            listView.layoutManager = LinearLayoutManager(contentView.context, LinearLayoutManager.VERTICAL, false)
            listView.visibility = View.VISIBLE
            listView.adapter = adapter
            adapter?.setData(data)
        }
    }

    /**
     * The cast assumes tv_title sits in a LinearLayout; any other parent throws
     * ClassCastException.
     */
    private fun clearTitleBottomMargin() {
        (contentView.findViewById<TextView>(R.id.tv_title).layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
    }

    private fun getAdapterSelectId(): Int {
        return adapter?.selectItem ?: -1
    }

    /**
     * Runs after the property initializers above, so contentView is already inflated. The default
     * cancel listener only dismisses, until Builder.setCancel replaces it.
     */
    init {
        alertDialog.setContentView(contentView)
        setCancelListener(View.OnClickListener { alertDialog.dismiss() })
    }

    private fun setCancelText(cancelText: String?) {
        // A null or empty text keeps the label defined in the layout.
        if (!cancelText.isNullOrEmpty())
            contentView.findViewById<TextView>(R.id.dialog_cancel).text = cancelText
    }

    private fun setCancelText2(cancelText: String?) {
        // The ?. lets layouts without dialog_cancel2 ignore this call.
        if (!cancelText.isNullOrEmpty())
            (contentView.findViewById<TextView>(R.id.dialog_cancel2))?.text = cancelText
    }

    private fun setConfirmText(confirmText: String?) {
        // Only a FilletTextView gets the fill color; a plain TextView keeps its layout background.
        when (val confirmView = contentView.findViewById<TextView>(R.id.dialog_confirm)) {
            is FilletTextView -> {
                confirmView.filletViewModel.setFillColor(ContextCompat.getColor(confirmView.getContext(), confirmFillColorRes))
            }
        }
        contentView.findViewById<TextView>(R.id.dialog_confirm).text = confirmText
    }

    private fun setMaxHeight(maxHeight: Int) {
        // A nullable lookup, so layouts without this container make this a no-op.
        val maxHeightLinearLayout = contentView.findViewById<MaxHeightLinearLayout?>(R.id.maxHeightLinearLayout)
        maxHeightLinearLayout?.setMaxHeight(maxHeight)
    }

    private fun setSelectText(text: String?) {
        // A null or empty text hides the whole select row.
        if (!text.isNullOrEmpty()) {
            contentView.findViewById<View>(R.id.ll_select).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.tv_select_text).text = text
        } else {
            contentView.findViewById<View>(R.id.ll_select).visibility = View.GONE
        }
    }

    private fun setConfirmTextColor(color: Int) {
        contentView.findViewById<TextView>(R.id.dialog_confirm).setTextColor(color)
    }

    /**
     * Replaces any earlier listener, including the default dismiss set in init.
     */
    private fun setCancelListener(clickListener: View.OnClickListener) {
        contentView.findViewById<View>(R.id.dialog_cancel).setOnClickListener(clickListener)
    }

    private fun setCancelVisibility(visibility: Int) {
        contentView.findViewById<View>(R.id.dialog_cancel).visibility = visibility
    }

    private fun setCancelListener2(clickListener: View.OnClickListener) {
        (contentView.findViewById<View>(R.id.dialog_cancel2))?.setOnClickListener(clickListener)
    }

    private fun setCancelVisibility2(visibility: Int) {
        (contentView.findViewById<View>(R.id.dialog_cancel2))?.visibility = visibility
    }

    private fun setConfirmVisibility(visibility: Int) {
        contentView.findViewById<View>(R.id.dialog_confirm).visibility = visibility
    }

    private fun setConfirmListener(clickListener: View.OnClickListener) {
        contentView.findViewById<View>(R.id.dialog_confirm).setOnClickListener(clickListener)
    }

    private fun setSelectListener(clickListener: View.OnClickListener) {
        contentView.findViewById<View>(R.id.iv_select).setOnClickListener(clickListener)
    }

    /**
     * Passes a null title, so this also hides any title set earlier.
     */
    private fun setDialogMessage(dialogMessage: String) {
        setDialogMessage(dialogMessage, null)
    }

    private fun setTitle(title: String?) {
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        if (!title.isNullOrEmpty()) {
            tv_title.visibility = View.VISIBLE
            // The title is parsed as HTML, so markup is rendered rather than shown.
            tv_title.text = Html.fromHtml(title)
        } else {
            tv_title.visibility = View.GONE
        }
    }

    /**
     * Both message and title are parsed as HTML; a null or empty title hides the title view.
     */
    private fun setDialogMessage(dialogMessage: String, title: String?) {
        contentView.findViewById<TextView>(R.id.dialog_msg).visibility = View.VISIBLE
        contentView.findViewById<TextView>(R.id.dialog_msg).text = Html.fromHtml(dialogMessage)

        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        if (!title.isNullOrEmpty()) {
            tv_title.visibility = View.VISIBLE
            tv_title.text = Html.fromHtml(title)
        } else {
            tv_title.visibility = View.GONE
        }
    }

    /**
     * Same as setDialogMessage but sets plain text, so any markup appears literally.
     */
    private fun setDialogMessage1(dialogMessage: String, title: String?) {
        contentView.findViewById<TextView>(R.id.dialog_msg).visibility = View.VISIBLE
        contentView.findViewById<TextView>(R.id.dialog_msg).text = dialogMessage

        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        if (!title.isNullOrEmpty()) {
            tv_title.visibility = View.VISIBLE
            tv_title.text = title
        } else {
            tv_title.visibility = View.GONE
        }
    }

    private fun setExtraMessage(extraName: String, extraChip: String) {
        contentView.findViewById<TextView>(R.id.game_name).text = extraName
        contentView.findViewById<TextView>(R.id.game_chip).text = extraChip
        // The game_info block stays hidden until this is called.
        contentView.findViewById<LinearLayout>(R.id.game_info).visibility = View.VISIBLE
    }

    fun setMessageClickListener(clickListener: View.OnClickListener?) {
        contentView.findViewById<View>(R.id.dialog_msg).setOnClickListener(clickListener)
    }

    /**
     * Unlike Builder.setDismissListener, this passes null through to the dialog.
     */
    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        alertDialog.setOnDismissListener(listener)
    }

    private fun setCanceledOnTouchOutside(cancel: Boolean) {
        alertDialog.setCanceledOnTouchOutside(cancel)
    }

    /**
     * If the dialog is already showing, it is dismissed and shown again. Any exception raised
     * while showing or sizing is caught and dropped, so this never throws.
     */
    private fun show() {
        try {
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
            alertDialog.show()
            val p = alertDialog.getWindow()?.getAttributes()
            // The width is 78.667% of the screen width: 1080 px gives 849.6, which truncates to
            // 849.
            p?.width = (UIUtils.getScreenWidth() * 0.78667f).toInt()
            p?.height = WindowManager.LayoutParams.WRAP_CONTENT
            p?.gravity = Gravity.CENTER
            // The attributes are written after show(), so the window exists by the time they are
            // applied.
            alertDialog.window?.setAttributes(p)
        } catch (e: Exception) {
        }
    }

    /**
     * Read live from the dialog each time, not cached.
     */
    val isShowIng: Boolean
        get() {
            return alertDialog.isShowing
        }

    private fun dismiss() {
        alertDialog.dismiss()
    }

    private fun setCancelable(flag: Boolean) {
        alertDialog.setCancelable(flag)
    }

    /**
     * resource and confirmFillColorRes are fixed when the dialog is created in the initializer
     * below; changing the var later has no effect.
     */
    class Builder constructor(
        val context: Context,
        resource: Int = R.layout.dialog_content_view,
        var confirmFillColorRes: Int = if (HiyaBase.isPro) R.color.CM_PRO else R.color.CM,
    ) {
        /**
         * Never reassigned in this class, so every ?. call here runs.
         */
        private var sdAlertDialog: GLAlertDialog? = GLAlertDialog(context, resource, confirmFillColorRes)
        /**
         * Read by the button wrappers at click time; false keeps the dialog open after the
         * caller's listener runs.
         */
        var isDismiss = true

        fun setPickData(data: List<DialogItemJson>?): Builder {
            // A null or empty list is skipped, leaving the list view hidden.
            if (data != null && data.size > 0)
                sdAlertDialog?.setPickData(data)
            return this
        }

        fun setDismiss_2(isDismiss: Boolean): Builder {
            this.isDismiss = isDismiss
            return this
        }

        /**
         * Resource ids are resolved with context.getString, which throws for an unknown id.
         */
        fun setMessage(msg: Int, title: Int): Builder {
            return setMessage(context.getString(msg), context.getString(title))
        }


        fun setMessage(msg: Int): Builder {
            return setMessage(context.getString(msg))
        }

        fun setTitle(msg: Int): Builder {
            return setTitle(context.getString(msg))
        }

        /**
         * A null msg changes nothing. Otherwise the title is hidden, so call setTitle after this
         * overload.
         */
        fun setMessage(msg: String?): Builder {
            if (msg != null)
                sdAlertDialog?.setDialogMessage(msg)
            return this
        }

        fun setTitle(msg: String?): Builder {
            if (msg != null)
                sdAlertDialog?.setTitle(msg)
            return this
        }

        fun setMessageClickListener(clickListener: View.OnClickListener?): Builder {
            sdAlertDialog?.setMessageClickListener(clickListener)
            return this
        }

        /**
         * A null or empty title hides the title even if setTitle ran before.
         */
        fun setMessage(msg: String?, title: String?): Builder {
            if (msg != null)
                sdAlertDialog?.setDialogMessage(msg, title)
            return this
        }

        fun setMessage1(msg: String?, title: String?): Builder {
            if (msg != null)
                sdAlertDialog?.setDialogMessage1(msg, title)
            return this
        }

        fun setExtraMessage(extraName: String, extraChip: String): Builder {
            sdAlertDialog?.setExtraMessage(extraName, extraChip)
            return this
        }

        fun setCancel(cancelText: Int, clickListener: View.OnClickListener? = null): Builder {
            return setCancel(context.getString(cancelText), clickListener)
        }

        /**
         * The dialog is dismissed before clickListener runs; a null cancelText still installs the
         * listener.
         */
        fun setCancel(cancelText: String?, clickListener: View.OnClickListener?): Builder {
            sdAlertDialog?.setCancelListener(View.OnClickListener { view ->
                if (isDismiss) {
                    sdAlertDialog?.dismiss()
                }
                clickListener?.onClick(view)
            })
            sdAlertDialog?.setCancelText(cancelText)
            return this
        }

        fun setCancel2(cancelText: Int, clickListener: View.OnClickListener? = null): Builder {
            return setCancel2(context.getString(cancelText), clickListener)
        }

        /**
         * Same pattern as setCancel, but aimed at the optional second cancel button.
         */
        fun setCancel2(cancelText: String?, clickListener: View.OnClickListener?): Builder {
            sdAlertDialog?.setCancelListener2(View.OnClickListener { view ->
                if (isDismiss) {
                    sdAlertDialog?.dismiss()
                }
                clickListener?.onClick(view)
            })
            sdAlertDialog?.setCancelText2(cancelText)
            return this
        }

        fun setConfirm(confirmText: Int, clickListener: View.OnClickListener?): Builder {
            return setConfirm(context.getString(confirmText), clickListener)
        }

        /**
         * Returns -1 when no pick list was set; null cannot occur, since sdAlertDialog is never
         * cleared.
         */
        fun getAdapterSelectId(): Int? {
            return sdAlertDialog?.getAdapterSelectId()
        }

        fun setConfirmTextColor(color: Int): Builder {
            sdAlertDialog?.setConfirmTextColor(color)
            return this
        }

        /**
         * The fill color is applied only through setConfirmText, so a null confirmText keeps both
         * the layout's text and its fill.
         */
        fun setConfirm(confirmText: String?, clickListener: View.OnClickListener?): Builder {
            sdAlertDialog?.setConfirmListener(View.OnClickListener { view ->
                if (isDismiss) {
                    sdAlertDialog?.dismiss()
                }
                clickListener?.onClick(view)
            })
            if (confirmText != null) {
                sdAlertDialog?.setConfirmText(confirmText)
            }
            return this
        }

        /**
         * The listener goes on iv_select while the text goes on tv_select_text; a null text hides
         * the row but still attaches the listener.
         */
        fun setSelectText(text: String?, clickListener: View.OnClickListener): Builder {
            sdAlertDialog?.setSelectListener(clickListener)
            sdAlertDialog?.setSelectText(text)
            return this
        }

        fun setMaxHeight(maxHeight: Int): Builder {
            sdAlertDialog?.setMaxHeight(maxHeight)
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            sdAlertDialog?.setCanceledOnTouchOutside(cancel)
            return this
        }

        fun setCancelVisibility(visibility: Int): Builder {
            sdAlertDialog?.setCancelVisibility(visibility)
            return this
        }

        fun setCancelVisibility2(visibility: Int): Builder {
            sdAlertDialog?.setCancelVisibility2(visibility)
            return this
        }

        fun setConfirmVisibility(visibility: Int): Builder {
            sdAlertDialog?.setConfirmVisibility(visibility)
            return this
        }

        /**
         * Calling this while the dialog is visible dismisses it and shows it again.
         */
        fun show() {
            sdAlertDialog?.show()
        }

        fun setCancelable(flag: Boolean): Builder {
            sdAlertDialog?.setCancelable(flag)
            return this
        }

        /**
         * A null listener is ignored, so this cannot clear a listener set earlier.
         */
        fun setDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            if (listener != null)
                sdAlertDialog?.setDismissListener(listener)
            return this
        }

        /**
         * Only hides the dialog; the same content can be shown again with show().
         */
        fun dismiss() {
            sdAlertDialog?.dismiss()
        }
    }

}
