/*
 * Static helpers shared by the event pipeline. They build short tokens and sequence strings, read
 * the app id of framework activities, and convert or merge string maps from JSON, Bundle and plain
 * maps. mtBizReport is the common failure reporter, used by the hub and the service. It writes a
 * trace warning and then, while a process-wide counter allows it, sends a monitor report that
 * skips init-pending and debuggable states. forName resolves class names, including primitive
 * names.
 */
package com.alipay.mobile.uep.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.uep.UEP;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(
        ExportJarName = "unknown",
        Level = "base-component",
        Product = ":android-phone-wallet-uep"
)
public class UEPUtils {
    /**
     * Computed once per class load, so tokens made in different processes differ even for equal
     * hash codes.
     */
    private static int pidSalt = android.os.Process.myPid() * 31;
    private static String bizAppId = "UEP231";
    private static int reportCount = 0;

    /**
     * The sum is plain int arithmetic and wraps on overflow before conversion; a null object
     * always gives the fixed token "none".
     */
    public static String genToken(Object object) {
        return object == null ? "none" : IntUtil.c10to64(pidSalt + object.hashCode());
    }

    public static String genSeq(int seq, long timestamp) {
        // For example genSeq(3, ts) gives "3@" followed by IntUtil.c10to64(ts).
        return String.format("%d@%s", seq, IntUtil.c10to64(timestamp));
    }

    public static String mapToLogString(Map<String, String> map) {
        // Empty and null maps both give null rather than "{}", so callers can leave the field
        // unset.
        return map != null && !map.isEmpty() ? JSON.toJSONString(map) : null;
    }

    /**
     * Only the two framework activity base classes expose their MicroApplication; any other
     * activity, or one without an application, gives null.
     */
    public static String obtainAppId(Activity activity) {
        MicroApplication app = null;
        if (activity instanceof BaseActivity) {
            app = ((BaseActivity)activity).getActivityApplication();
        } else if (activity instanceof BaseFragmentActivity) {
            app = ((BaseFragmentActivity)activity).getActivityApplication();
        }

        return app != null ? app.getAppId() : null;
    }

    /**
     * The trace warning is always written. The monitor report is sent only while reportCount is at
     * most 100, init is not pending and the build is not debuggable.
     */
    public static void mtBizReport(String type, String key, Throwable throwable) {
        LoggerFactory.getTraceLogger().warn("UEPUtils", "failType:" + type + ",failCode:" + key, throwable);
        // at most ~100 reports per process
        if (reportCount <= 100) {
            // Reports skipped while init is pending or in debuggable builds do not raise
            // reportCount.
            if (UEP.isInitPending()) {
                logError("UEPUtils.mtBizReport", "[isInitPending] xxx @" + System.currentTimeMillis());
            } else {
                if (!UEP.isDebuggable()) {
                    Map<String, String> args = null;
                    if (throwable != null) {
                        if (key == null) {
                            // A null key is replaced by the exception's simple name, so
                            // mtBizReport("x", new IllegalStateException()) reports key
                            // "IllegalStateException".
                            key = throwable.getClass().getSimpleName();
                        }

                        args = new HashMap<>();
                        // Without a throwable args stays null and the key is passed on as given,
                        // possibly null.
                        args.put("StackTrace", Log.getStackTraceString(throwable));
                    }

                    ++reportCount;
                    LoggerFactory.getMonitorLogger().mtBizReport(bizAppId, type, key, args);
                }

            }
        }
    }

    public static void mtBizReport(String failType, Throwable throwable) {
        mtBizReport(failType, null, throwable);
    }

    /**
     * Frames are joined with " ### " separators and no leading trim, so the result begins with "
     * ### "; a thread with no frames gives "".
     */
    public static String getThreadStackTrace(Thread thread) {
        StackTraceElement[] elements = thread.getStackTrace();
        String result = "";
        if (elements != null) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement e : elements) {
                sb.append(" ### ").append(e.toString());
            }

            result = sb.toString();
        }

        return result;
    }

    public static <V> V mergeParams(V p1, V p2) {
        // Prefers the first value, so mergeParams(null, b) is b and mergeParams(a, b) is a.
        return p1 != null ? p1 : p2;
    }

    /**
     * Returns null only when both inputs are null; otherwise a new map that neither input shares.
     */
    public static Map<String, String> mergeMap(Map<String, String> input1, Map<String, String> input2) {
        Map<String, String> result = null;
        if (input1 == null && input2 == null) {
            result = null;
        } else {
            result = new HashMap<>();
            if (input1 != null) {
                // input1 is copied as is, null keys or values included, and such keys still block
                // input2 below.
                result.putAll(input1);
            }

            // entries of input2 only fill keys that input1 does not have
            if (input2 != null) {
                for (Map.Entry<String, String> input2Element : input2.entrySet()) {
                    if (input2Element != null) {
                        String input2Key = input2Element.getKey();
                        String input2Value = input2Element.getValue();
                        // Example: input1 {a=1}, input2 {a=2, b=3} gives {a=1, b=3}; an input2
                        // entry with a null key or value is dropped.
                        if (input2Key != null && input2Value != null && !result.containsKey(input2Key)) {
                            result.put(input2Key, input2Value);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Class.forName cannot load primitive names such as "int", so the eight listed here are mapped
     * directly. A null name or a failed lookup yields null, with a warning logged for the failure.
     */
    public static Class forName(String name) {
        Class clazz = null;
        if (name != null) {
            if (name.equals(Integer.TYPE.getName())) {
                clazz = Integer.TYPE;
            } else if (name.equals(Double.TYPE.getName())) {
                clazz = Double.TYPE;
            } else if (name.equals(Short.TYPE.getName())) {
                clazz = Short.TYPE;
            } else if (name.equals(Float.TYPE.getName())) {
                clazz = Float.TYPE;
            } else if (name.equals(Boolean.TYPE.getName())) {
                clazz = Boolean.TYPE;
            } else if (name.equals(Byte.TYPE.getName())) {
                clazz = Byte.TYPE;
            } else if (name.equals(Character.TYPE.getName())) {
                clazz = Character.TYPE;
            } else if (name.equals(Long.TYPE.getName())) {
                clazz = Long.TYPE;
            } else {
                try {
                    clazz = Class.forName(name);
                } catch (Throwable throwable) {
                    LoggerFactory.getTraceLogger().warn("UEPUtils", throwable);
                }
            }
        }

        return clazz;
    }

    /**
     * Each value is read through getString, so nested objects and numbers become their string
     * form, and null values are left out.
     */
    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        Map<String, String> map = null;
        if (jsonObject != null) {
            map = new HashMap<>();
            for (String key : jsonObject.keySet()) {
                String value = jsonObject.getString(key);
                if (key != null && value != null) {
                    map.put(key, value);
                }
            }
        }

        return map;
    }

    public static HashMap<String, String> copyMap(Map<String, String> map) {
        // A shallow copy: the result can be changed without touching the caller's map.
        return map == null ? null : new HashMap<>(map);
    }

    public static Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        // A null bundle throws NullPointerException; non-null values are stored via toString and
        // null ones are skipped.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }

        return map;
    }

    private static void logError(String flag, String errMsg) {
        LoggerFactory.getTraceLogger().error("X331", "[" + flag + "] " + errMsg);
    }
}
