package com.global.live.ui.webview.data;

/**
 * A scheme url the page asks to open.
 */
public class JSScheme implements JSData {
    public String url;
}
