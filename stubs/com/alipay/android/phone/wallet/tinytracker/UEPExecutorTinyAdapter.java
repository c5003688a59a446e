// Stand-in for the host tiny-app tracker's executor adapter (outside code that no registry serves): records every call it is handed, in order, so a host or test can read them back.
package com.alipay.android.phone.wallet.tinytracker;

import com.alipay.mobile.monitor.track.spm.UEPExecutorSpmAdapter;
import com.alipay.mobile.monitor.track.spm.UEPExecutorSpmAdapter.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UEPExecutorTinyAdapter {
    private static final List<Call> CALLS = new ArrayList<>();

    /** Host or test side: a copy of the calls recorded so far, oldest first. */
    public static List<Call> getCalls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clearCalls() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    public static void tinyPageStart(String spm, String page, String startTime64) {
        UEPExecutorSpmAdapter.record(CALLS, "tinyPageStart", spm, page, startTime64);
    }

    public static void tinyPageEnd(String spm, String page, String bizCode, HashMap<String, String> params, String process) {
        UEPExecutorSpmAdapter.record(CALLS, "tinyPageEnd", spm, page, bizCode, params, process);
    }

    public static void tinyPageDestroy(String page, String process) {
        UEPExecutorSpmAdapter.record(CALLS, "tinyPageDestroy", page, process);
    }
}
