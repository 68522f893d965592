/*
 * Holds share data from a page as a string, along with a message id.
 */
package com.global.live.ui.webview.data;

public class JSShare implements JSData {
    public String share_data;
    public int msg_id;
}
