/*
 * Answers a JavaScript bridge capability query: the handler reads a JSON array of API names sent
 * by the page and replies through the bridge callback with a JSON object that maps each name to 1
 * if it is in the fixed SUPPORT list and 0 otherwise.
 */
package com.solvevio.jsbridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSSupport implements JSData {

    /**
     * Filled once by the static initializer and only read after that; the lookup is a
     * case-sensitive linear contains.
     */
    private static List<String> SUPPORT = new ArrayList<>();

    static {
        SUPPORT.add("checkJsApi");
        SUPPORT.add("viewAssess");
        SUPPORT.add("closeWindow");
        SUPPORT.add("createUGC");
        SUPPORT.add("networkTestInfo");
        SUPPORT.add("getDeviceInfo");
        SUPPORT.add("login");
        SUPPORT.add("openMarket");
        SUPPORT.add("browseImages");
        SUPPORT.add("initMenuConfig");
        SUPPORT.add("openWindow");
        SUPPORT.add("viewUGC");
        SUPPORT.add("viewPost");
        SUPPORT.add("viewProfile");
        SUPPORT.add("viewReview");
        SUPPORT.add("share");
        SUPPORT.add("toast");
        SUPPORT.add("viewTopic");
        SUPPORT.add("uploadFile");
        SUPPORT.add("createPost");
        SUPPORT.add("aliPay");
        SUPPORT.add("setBackground");
        SUPPORT.add("setDecoration");
        SUPPORT.add("dispatchToNative");
    }

    public static final String HANDLER = "checkJsApi";
    public static BridgeHandler bridgeHandler = new BridgeHandler() {
        @Override
        public void handler(String data, CallBackFunction function) {
            try {
                // Input ["toast","foo"] yields {"toast":1,"foo":0}; an empty array yields {}, and
                // a repeated name writes the same key again with the same value.
                JSONArray jsapilist = new JSONArray(data);
                JSONObject result = new JSONObject();
                int size = jsapilist.length();
                for (int i = 0; i < size; i++) {
                    String type = jsapilist.getString(i);
                    result.put(type, SUPPORT.contains(type) ? 1 : 0);
                }
                function.onCallBack(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing, such as data that is not a JSON array, is answered
                // with {"ret":-1}, so the page still gets a reply.
                function.onCallBack("{\"ret\":-1}");
            }
        }
    };
}
