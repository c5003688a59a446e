package com.alipay.mobile.behaviorcenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.mobile.uep.host.Host;

import java.util.ArrayList;
import java.util.List;

/** Picks one test's reports out of all that Host saw, by the value of one field. */
final class Reports {

    private Reports() {
    }

    /** Reports of the kind (e.g. "AntTrackerClickEventFieldsPB") whose field has the value. */
    static List<String> where(String kind, String field, String value) {
        List<String> found = new ArrayList<>();
        for (String report : Host.reports(kind)) {
            if (value.equals(Host.field(report, field))) {
                found.add(report);
            }
        }
        return found;
    }

    /** Runs the main looper until {@code count} such reports came out, or 10 s passed. */
    static List<String> await(String kind, String field, String value, int count) {
        long end = System.currentTimeMillis() + 10000;
        List<String> found = where(kind, field, value);
        while (found.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Host.sleep(50);
            found = where(kind, field, value);
        }
        return found;
    }
}
