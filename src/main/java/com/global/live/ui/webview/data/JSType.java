package com.global.live.ui.webview.data;

/**
 * Parameter of switchDressVersion: the dress tab version (1 or 2).
 */
public class JSType implements JSData {
    public int type;
}
