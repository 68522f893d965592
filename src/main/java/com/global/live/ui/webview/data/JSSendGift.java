/*
 * Holds a gift send request from a page: room, target, gift, selection indexes and source.
 */
package com.global.live.ui.webview.data;

public class JSSendGift implements JSData {
    public long roomId;
    public long mid;
    public long gift_id;
    public int selectIndex;
    public int segmentIndex;
    public int close_current;
    public String from;
}
