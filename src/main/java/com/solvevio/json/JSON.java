package com.solvevio.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * JSON text to objects and back, through Gson. Fields are matched by their names, which in the
 * models are the server's key names. org.json values inside objects are written as raw JSON.
 * Text that does not parse gives null (logged), never an exception.
 */
public class JSON {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new TypeAdapter<JSONObject>() {
                @Override
                public void write(JsonWriter out, JSONObject value) throws IOException {
                    if (value == null) out.nullValue();
                    else out.jsonValue(value.toString());
                }

                @Override
                public JSONObject read(JsonReader in) throws IOException {
                    try {
                        return new JSONObject(JsonParser.parseReader(in).toString());
                    } catch (JSONException e) {
                        return null;
                    }
                }
            })
            .registerTypeAdapter(JSONArray.class, new TypeAdapter<JSONArray>() {
                @Override
                public void write(JsonWriter out, JSONArray value) throws IOException {
                    if (value == null) out.nullValue();
                    else out.jsonValue(value.toString());
                }

                @Override
                public JSONArray read(JsonReader in) throws IOException {
                    try {
                        return new JSONArray(JsonParser.parseReader(in).toString());
                    } catch (JSONException e) {
                        return null;
                    }
                }
            })
            .create();

    public static String toJSONString(Object object) {
        if (object == null) return null;
        if (object instanceof JSONObject || object instanceof JSONArray) return object.toString();
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) return null;
        try {
            return GSON.fromJson(text, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text as an org.json object; null when it is empty or not a JSON object.
     */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> ArrayList<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) return null;
        try {
            return GSON.fromJson(text, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A String is parsed, a JSONObject is returned as is, any other object is converted through its
     * JSON text. Gives an empty object when nothing can be read, so opt* calls stay safe.
     */
    public static JSONObject toJSON(Object object) {
        if (object instanceof JSONObject) return (JSONObject) object;
        String text = object instanceof String ? (String) object : toJSONString(object);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public static <T> T toJavaObject(JSONObject json, Class<T> clazz) {
        if (json == null) return null;
        return parseObject(json.toString(), clazz);
    }
}
