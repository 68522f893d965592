/*
 * A centered sheet that cannot be cancelled, where the user enters text and submits it through
 * PostApi.topicSuggest. A text watcher caps input at 100 characters and enables confirm, tracked
 * by isSelected with a matching fill color, only when the trimmed text is non-empty. Confirm does
 * nothing while disabled; otherwise it shows loading, then toasts and dismisses on success, or
 * toasts the error and stays open. Showing the sheet opens the soft keyboard after 80 ms, and
 * dismissing hides it.
 */
package com.global.live.ui.post

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.sheet_topic_create.view.*

class TopicCreateSheet(val activity: Activity) : BaseCenterSheet(activity), View.OnClickListener {
  init {
    setCancelable(false)
    et_content.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
      ) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The trimmed length decides enablement, so whitespace-only input keeps confirm disabled.
        var length = s.toString().trim().length
        if (length > 100) {
          // The cut keeps the first 100 raw characters. For example, 101 characters become 100,
          // and the cursor moves to the end.
          val substring = s?.toString()?.substring(0, 100)
          // setText calls this watcher again; that pass sees at most 100 characters, so it does
          // not cut again.
          et_content.setText(substring)
          et_content.setSelection(substring?.length ?: 0)
          length = 100
        }
        // isSelected also serves as the enabled flag that onClick checks before submitting.
        dialog_confirm.isSelected = length > 0
        if (dialog_confirm.isSelected) {
          dialog_confirm.filletViewModel.setFillColor(resources.getColor(R.color.CM))
        } else {
          dialog_confirm.filletViewModel.setFillColor(resources.getColor(R.color.CG_3))
        }
      }
    })
    // The sheet starts disabled, matching the empty input.
    dialog_confirm.filletViewModel.setFillColor(resources.getColor(R.color.CG_3))
    dialog_confirm.isSelected = false

    dialog_confirm.setOnClickListener(this)
    dialog_cancel.setOnClickListener(this)
  }

  override fun getLayoutResId(): Int {
    return R.layout.sheet_topic_create
  }

  @SuppressLint("CheckResult")
  override fun onClick(v: View?) {
    if (v == dialog_cancel) {
      dismiss()
      return
    }
    if (v == dialog_confirm) {
      if (!dialog_confirm.isSelected) {
        return
      }
      val api = PostApi()
      Loading.showLoading(context)
      // Results arrive on the main thread, and loading is dismissed on both the success and the
      // error path.
      api.topicSuggest(et_content.text.toString())
        .mainThread()
        .subscribe({
          ToastUtil.showLENGTH_SHORT(R.string.Success)
          Loading.dismiss(context)
          dismiss()
        }, {
          Loading.dismiss(context)
          ToastUtil.showLENGTH_SHORT(it)
        })
    }
  }

  override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
    // The keyboard is requested 80 ms after the sheet is asked to show, not at once.
    postDelayed({
      AndroidPlatformUtil.showSoftInput(et_content, context)
    }, 80)
    return super.showOption(rootView, isTop, isShowNav)
  }

  override fun performDismiss() {
    super.performDismiss()
    AndroidPlatformUtil.hideSoftInput(context as Activity)
  }
}
