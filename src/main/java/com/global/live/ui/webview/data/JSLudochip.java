package com.global.live.ui.webview.data;

/**
 * Chips won in a ludo game.
 */
public class JSLudochip implements JSData {
    public Long chipAmount;
}
