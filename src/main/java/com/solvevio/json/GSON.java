package com.solvevio.json;

import org.json.JSONArray;

/**
 * The Gson-backed conversions under their older name.
 */
public class GSON {

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }
}
