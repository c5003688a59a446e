/*
 * Robolectric tests that drive the UEP host with page, exposure and click events stamped at chosen
 * offsets from a start time, then read back the tracker reports it emits. Each test calls start()
 * first, which writes the track config to the default shared preference before Host.start() so
 * exposures with no spm are kept. The page and expose helpers build and emit events, and summaries
 * reduces each exposure report to token, time, percent and count for comparison. Reports are
 * fetched with Host.await keyed on the pageName field, which the page helper sets to com.example
 * plus the token, so each test reads only its own page's reports.
 */
package com.alipay.mobile.behaviorcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent.ExposureState;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPageEvent.PageState;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules reports rest on: when an exposure is reported, shared keys, and the background cut-off. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorRulesTest {

    /**
     * Report type of exposure records, passed to Host.await to pick them out from other reports.
     */
    private static final String EXPOSE = "AntTrackerExposeEventFieldsPB";

    /** Starts with the host's track config letting exposures without spm through. */
    private static long start() {
        Application app = RuntimeEnvironment.getApplication();
        // Written and committed before Host.start() is called, so the value is already in the
        // preference when the host starts.
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(app).edit()
                .putString("uep_track_config", "{\"filterEmptySpmExposure\":false}").commit();
        Host.start();
        // The returned wall-clock time is the base t that every event timestamp in the test is
        // offset from.
        return System.currentTimeMillis();
    }

    private static String name(String token) {
        return "com.example." + token;
    }

    private static void page(long ts, String token, PageState state) {
        // The spm is derived from the token, e.g. rlT gives spm.rlT, and pageName is the field the
        // report lookups filter on.
        new UEPPageEvent.Builder(ts).pageToken(token).pageName(name(token)).appId("20000002")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(state).spm("spm." + token).emit();
    }

    private static void expose(long ts, String token, String target, String spm, int percent, ExposureState state) {
        // xPath is built from the token, e.g. /rlT/view; target and spm identify the exposed item
        // and may be empty or null.
        new UEPExposureEvent.Builder(ts).pageToken(token).target(target).xPath("/" + token + "/view")
                .spm(spm).percent(percent).state(state).emit();
    }

    /** "token:time:percent:count" of an exposure report. */
    private static String summary(String report) {
        // For the exposure reported at 500 ms and 50 percent this gives enough:500:50:1.
        return Host.field(report, "exposeToken") + ":" + Host.field(report, "exposeTime") + ":"
                + Host.field(report, "exposePercent") + ":" + Host.field(report, "exposeCount");
    }

    private static List<String> summaries(List<String> reports) {
        List<String> out = new ArrayList<>();
        for (String report : reports) {
            out.add(summary(report));
        }
        return out;
    }

    @Test
    public void firstExposureIsReportedAt500msAnd50PercentOtherwiseOnRestartOrPageDisappear() {
        long t = start();
        page(t, "rlT", PageState.PageStateAppear);
        // short lasts 499 ms (t+100 to t+599): its 60 percent is enough but it is under 500 ms, so
        // it waits for the Disappear.
        expose(t + 100, "rlT", "short", "s.short", 60, ExposureState.ExposureStateStart);
        // faint lasts 601 ms (t+101 to t+702) but 49 percent is under the 50 percent threshold, so
        // it waits too.
        expose(t + 101, "rlT", "faint", "s.faint", 49, ExposureState.ExposureStateStart);
        expose(t + 102, "rlT", "changed", "s.before", 80, ExposureState.ExposureStateStart);
        expose(t + 300, "rlT", "changed", "s.before", 80, ExposureState.ExposureStateEnd);
        // The same target starting again with spm s.after instead of s.before reports the first
        // record (t+102 to t+300, 198 ms) at once and opens a new one.
        expose(t + 400, "rlT", "changed", "s.after", 80, ExposureState.ExposureStateStart);
        expose(t + 599, "rlT", "short", "s.short", 60, ExposureState.ExposureStateEnd);
        expose(t + 702, "rlT", "faint", "s.faint", 49, ExposureState.ExposureStateEnd);
        expose(t + 1000, "rlT", "enough", "s.enough", 50, ExposureState.ExposureStateStart);
        // enough runs exactly 500 ms at exactly 50 percent, so both thresholds are met inclusively
        // and it is reported right away.
        expose(t + 1500, "rlT", "enough", "s.enough", 50, ExposureState.ExposureStateEnd);
        page(t + 3000, "rlT", PageState.PageStateDisAppear);

        List<String> reports = summaries(Host.await(EXPOSE, "pageName", name("rlT"), 5));
        assertEquals(5, reports.size());
        // Reported when they happen: the incompatible restart, then the first exposure over both thresholds.
        assertEquals(Arrays.asList("changed:198:80:1", "enough:500:50:1"), reports.subList(0, 2));
        // Flushed by the Disappear, the still open restart ended there.
        assertEquals(new HashSet<>(Arrays.asList("short:499:60:1", "faint:601:49:1", "changed:2600:80:1")),
                new HashSet<>(reports.subList(2, 5)));
    }

    @Test
    public void openExposuresReplayOnPageDisappearAndAppear() {
        long t = start();
        page(t, "rlR", PageState.PageStateAppear);
        expose(t + 100, "rlR", "open", "s.open", 70, ExposureState.ExposureStateStart);
        // The still open exposure is ended by the Disappear after 1000 ms (t+100 to t+1100) and
        // reported.
        page(t + 1100, "rlR", PageState.PageStateDisAppear);
        // Appearing again restarts the open exposure, so the End at t+2600 reports 600 ms counted
        // from t+2000.
        page(t + 2000, "rlR", PageState.PageStateAppear);
        expose(t + 2600, "rlR", "open", "s.open", 70, ExposureState.ExposureStateEnd);

        List<String> reports = summaries(Host.await(EXPOSE, "pageName", name("rlR"), 2));
        assertEquals(Arrays.asList("open:1000:70:1", "open:600:70:1"), reports);
    }

    @Test
    public void exposuresWithoutEntityTargetOrSpmShareOneRecord() {
        long t = start();
        page(t, "rlK", PageState.PageStateAppear);
        // Empty target and null spm on both Start and End; the End still closes the record the
        // Start opened, giving 600 ms with an empty token part.
        expose(t + 100, "rlK", "", null, 60, ExposureState.ExposureStateStart);
        expose(t + 700, "rlK", "", null, 60, ExposureState.ExposureStateEnd);

        List<String> reports = summaries(Host.await(EXPOSE, "pageName", name("rlK"), 1));
        assertEquals(Arrays.asList(":600:60:1"), reports);
    }

    @Test
    public void exposureOfAnEntityWithoutTargetIsReported() {
        long t = start();
        page(t, "rlE", PageState.PageStateAppear);
        // Only entityId and spm identify this exposure; no target or xPath is set.
        new UEPExposureEvent.Builder(t + 100).pageToken("rlE").entityId("x").spm("s.x").percent(60)
                .state(ExposureState.ExposureStateStart).emit();
        new UEPExposureEvent.Builder(t + 700).pageToken("rlE").entityId("x").spm("s.x").percent(60)
                .state(ExposureState.ExposureStateEnd).emit();

        // Raw reports are kept here so the entityId field can be read from the report.
        List<String> reports = Host.await(EXPOSE, "pageName", name("rlE"), 1);
        assertEquals(1, reports.size());
        assertEquals("x", Host.field(reports.get(0), "entityId"));
    }

    private static void click(long ts, String xPath) {
        // Every click goes to page rlB, with the xPath doubling as target so the reports can be
        // told apart.
        new UEPClickEvent.Builder(ts).pageToken("rlB").xPath(xPath).target(xPath).clickable(true).emit();
    }

    @Test
    public void behaviorMoreThan5sAfterBackgroundWithNoPageVisibleIsDropped() {
        long t = start();
        FgBgMonitor monitor = FgBgMonitor.getInstance(RuntimeEnvironment.getApplication());
        page(t, "rlB", PageState.PageStateAppear);
        monitor.moveToBackground();
        try {
            // Advances the Robolectric main looper by one second, running whatever is queued on
            // it, before the Disappear is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The last page goes away in background: from here the app is in background with no page.
            page(t + 1000, "rlB", PageState.PageStateDisAppear);
            // Exactly 5000 ms after the Disappear at t+1000: still inside the cut-off, so it is
            // reported.
            click(t + 6000, "/rlB/kept");
            // 5001 ms after the Disappear: past the cut-off, so it is dropped.
            click(t + 6001, "/rlB/dropped");
        } finally {
            // Done in finally so the monitor is back in foreground even if a step above throws.
            monitor.moveToForeground();
        }
        // Back in foreground, this click is reported although it comes later than the dropped one.
        click(t + 7000, "/rlB/foreground");

        List<String> xPaths = new ArrayList<>();
        // Two reports are expected, in the order the clicks were sent.
        for (String report : Host.await("AntTrackerClickEventFieldsPB", "pageName", name("rlB"), 2)) {
            xPaths.add(Host.field(report, "xpath"));
        }
        assertEquals(Arrays.asList("/rlB/kept", "/rlB/foreground"), xPaths);
    }
}
