package com.global.live.ui.webview.data;

/**
 * A text sent by the page, to show as a toast or to report.
 */
public class JSToast implements JSData {
    public String text;
}
