package com.global.live.ui.live.view

import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.bottomSheet.BaseParentSheet

class LiveContentView_newInitBroadCast(private val view: LiveContentView_new) : BaseParentSheet.OnSheetDismissListener {
    public override fun cancel()  {
    }

    public override fun dismiss()  {
        // Every dismiss re-registers the view as listener; the cast throws unless it implements
        // OnActionListener.
        this.view.inputBulletView.listener = this.view as InputBulletView.OnActionListener
    }

    public override fun startDismiss()  {
    }

}
