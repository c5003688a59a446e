package com.alipay.mobile.uep.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.UEP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host's part in tests: starts the component as the host app does and reads what it reported. */
public final class Host {

    private Host() {
    }

    /** Makes the host's preference and calls {@code UEP.init} with the Robolectric application. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(app).edit()
                .putString("autotracker_v2_enable", "yes").commit();
        UEP.init(app);
        return app;
    }

    /** Track logs reported so far whose event message is of the given class, e.g. "AntTrackerClickEventFieldsPB". */
    public static List<String> reports(String message) {
        return reports(message, null, null);
    }

    /** Those of them whose field has the value (all of them when field is null). */
    public static List<String> reports(String message, String field, String value) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reportTrackLog")) {
            if (item.msg.startsWith(message + "{") && (field == null || value.equals(field(item.msg, field)))) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Runs the main looper until {@code count} reports of the kind came out, or 10 s passed. */
    public static List<String> await(String message, int count) {
        return await(message, null, null, count);
    }

    /** Runs the main looper until {@code count} reports of the kind whose field has the value came out, or 10 s passed. */
    public static List<String> await(String message, String field, String value, int count) {
        long end = System.currentTimeMillis() + 10000;
        List<String> found = reports(message, field, value);
        while (found.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
            found = reports(message, field, value);
        }
        return found;
    }

    /** The value a Wire message's text gives for a field, or null. */
    public static String field(String report, String name) {
        Matcher m = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(report);
        return m.find() ? m.group(1) : null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints what the component reported: every track log. */
    public static void printReports() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reportTrackLog")) {
            System.out.println(item.msg);
        }
    }
}
