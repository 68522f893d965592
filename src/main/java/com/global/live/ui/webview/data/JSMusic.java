/*
 * Holds two string paths, mainpath and filepath, for music passed from a page.
 */
package com.global.live.ui.webview.data;

public class JSMusic implements JSData {
    public String mainpath;
    public String filepath;
}
