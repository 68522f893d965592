/*
 * Sheet-dismiss listener that acts only on dismiss, handing the input bullet view's listener back
 * to LiveContentView_new; cancel and startDismiss do nothing.
 */
package com.global.live.ui.live.view

import com.global.live.widget.bottomSheet.BaseParentSheet

class LiveContentView_newInitBroadCast(private val view: LiveContentView_new) : BaseParentSheet.OnSheetDismissListener {
    public override fun cancel()  {
    }

    public override fun dismiss()  {
        // Every dismiss re-registers the view as listener.
        this.view.inputBulletView.listener = this.view
    }

    public override fun startDismiss()  {
    }

}
