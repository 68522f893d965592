package com.global.live.ui.webview.data;

/**
 * Marks a class as the parameter of a web bridge call.
 */
public interface JSData {
}
