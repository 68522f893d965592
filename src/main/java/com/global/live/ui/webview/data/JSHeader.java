/*
 * Data type that carries only the handler name constant "getDeviceInfo".
 */
package com.global.live.ui.webview.data;

public class JSHeader implements JSData {
    public static final String HANDLER = "getDeviceInfo";
}
