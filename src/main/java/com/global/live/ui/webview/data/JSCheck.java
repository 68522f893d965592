package com.global.live.ui.webview.data;

/**
 * Parameter of checkHandler: the bridge handler name asked for.
 */
public class JSCheck implements JSData {
    public String name;
}
