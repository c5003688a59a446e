// Stand-in for the H5 container's helpers (outside code that no registry serves): service lookup in the framework context and typed reads from a JSONObject.
package com.alipay.mobile.nebula.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class H5Utils {
    public static Object findServiceByInterface(String name) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(name);
    }

    /** The boolean under key, or defaultValue when it is missing or not a boolean. */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        try {
            Boolean value = json == null ? null : json.getBoolean(key);
            return value == null ? defaultValue : value;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /** The array under key, or defaultValue when it is missing or not an array. */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        try {
            JSONArray value = json == null ? null : json.getJSONArray(key);
            return value == null ? defaultValue : value;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /** The string under key, or null when it is missing. */
    public static String getString(JSONObject json, String key) {
        return json == null ? null : json.getString(key);
    }
}
