/*
 * Holds two text lines and an image url for a static effect.
 */
package com.global.live.ui.webview.data;

public class JSStaticEffect implements JSData {
    public String txt1; //文字1
    public String txt2; //文字2
    public String url; //静态效果图
}
