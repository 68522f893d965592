/*
 * Holds a purchase request from a page: the product id plus its source fields.
 */
package com.global.live.ui.webview.data;

public class JSPurchase implements JSData {
    public String from;
    public String productId;
    public String fromPage;
}
