// Stand-in for the host SPM tracker's executor adapter (outside code that no registry serves): records every call it is handed, in order, so a host or test can read them back.
package com.alipay.mobile.monitor.track.spm;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UEPExecutorSpmAdapter {
    private static final int MAX_CALLS = 500;
    private static final List<Call> CALLS = new ArrayList<>();

    /** One recorded call: the method name and its arguments as given. */
    public static final class Call {
        public final String method;
        public final List<Object> args;

        public Call(String method, Object... args) {
            this.method = method;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    /** Records a call into the given list, dropping the oldest past the bound. */
    public static void record(List<Call> calls, String method, Object... args) {
        synchronized (calls) {
            calls.add(new Call(method, args));
            if (calls.size() > MAX_CALLS) {
                calls.remove(0);
            }
        }
    }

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

    public static void click(SpmBehavior behavior) {
        record(CALLS, "click", behavior);
    }

    public static void exposure(SpmBehavior behavior) {
        record(CALLS, "exposure", behavior);
    }

    public static void spmPageStart(String spm, String page, int pageType, String startTime64, String chInfoChain, String scm, String pageSeq) {
        record(CALLS, "spmPageStart", spm, page, pageType, startTime64, chInfoChain, scm, pageSeq);
    }

    public static void spmPageEnd(String spm, String page, String bizCode, HashMap<String, String> params, String process) {
        record(CALLS, "spmPageEnd", spm, page, bizCode, params, process);
    }

    public static void spmPageDestroy(String page, String process) {
        record(CALLS, "spmPageDestroy", page, process);
    }

    public static void updateSrcSpm(String pageToken, String spm, String process) {
        record(CALLS, "updateSrcSpm", pageToken, spm, process);
    }

    public static void appendChinfoWhenClick(String chInfoChain, String process) {
        record(CALLS, "appendChinfoWhenClick", chInfoChain, process);
    }

    public static void appendChinfoWhenOpenPage(String chInfoChain, String pageToken, String process) {
        record(CALLS, "appendChinfoWhenOpenPage", chInfoChain, pageToken, process);
    }

    public static void setLastClickViewSpm(String spm, String process) {
        record(CALLS, "setLastClickViewSpm", spm, process);
    }

    public static void setNextPageExtParam(String key, String val) {
        record(CALLS, "setNextPageExtParam", key, val);
    }

    public static void setNextPageNewChinfo(String newChinfo, String scm, String process) {
        record(CALLS, "setNextPageNewChinfo", newChinfo, scm, process);
    }

    public static void setNextPageParams(String params, int traceStep, String process) {
        record(CALLS, "setNextPageParams", params, traceStep, process);
    }

    public static void setPageNewChinfo(String pageToken, String newChinfo, String scm, String process) {
        record(CALLS, "setPageNewChinfo", pageToken, newChinfo, scm, process);
    }

    public static void setPageParams(String params, String pageToken, int traceStep, boolean isForce, String process) {
        record(CALLS, "setPageParams", params, pageToken, traceStep, isForce, process);
    }

    public static void updateChinfo(String chInfoChain, String process) {
        record(CALLS, "updateChinfo", chInfoChain, process);
    }
}
