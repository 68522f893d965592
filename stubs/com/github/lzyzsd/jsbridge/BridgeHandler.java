// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, a fork of which the app used; not served here):
// named handlers called across WebView JavaScript and native code, with response callbacks.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
