package com.global.live.ui.webview.data;

/**
 * A user the page asks to show.
 */
public class JSUserInfo implements JSData {
    public Long mid;
}
