/*
 * Robolectric tests that emit UEP events stamped from a shared clock and read back what
 * UEP.getDataCenter() holds: last click and last page after merging, the full and short action
 * paths, the path string, and the storyline report sent on going to background. The @Before method
 * sets the action path filter config, starts the host, fetches the data center and moves t 100 s
 * past the previous test's, so a test can pick out its own path nodes by timestamp. Events are
 * handled asynchronously, so tests poll with awaitClick or awaitPage, keyed on a distinct scm,
 * before asserting.
 */
package com.alipay.mobile.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.UEPDataCenter;
import com.alipay.mobile.uep.event.UEPBehavior.CombineType;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPageEvent.PageState;
import com.alipay.mobile.uep.event.UEPRpcEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.host.Host;
import com.alipay.mobile.uep.node.UEPNode;
import com.alipay.mobile.uep.node.UEPNode.UEPNodeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the data center learns from the events: last click, last page, the action path and its report. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {

    /** Each test takes its own stretch of event time, after every earlier test's. */
    private static long clock = System.currentTimeMillis();

    private UEPDataCenter center;
    /**
     * Base time of the current test; every event uses a small offset from it.
     */
    private long t;

    @Before
    public void start() {
        // RPC nodes enter the path only for operations the path filter lets in.
        ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName()))
                .putConfig("uep_act_path_filter", "{\"eventFilter\":{\"rpcEvent\":{\"except\":[{\"operation\":\"t7\\\\..*\"}]}}}");
        Host.start();
        center = UEP.getDataCenter();
        // Adds 100000 ms to the shared clock on each run, so one test's offsets of a few seconds
        // never reach into the next test's range.
        t = clock += 100000;
    }

    @Test
    public void autoAndManualClicksMergeOnlyWithin500msAndWithTheSameSpm() {
        // Auto click at t with scm s0 and param k1; the manual click 500 ms later with the same
        // spm merges into it.
        click("m1", "a7.b1.c1.d1", t, CombineType.CombineTypeAuto).scm("s0").params(Collections.singletonMap("k1", "v1")).emit();
        click("m1", "a7.b1.c1.d1", t + 500, CombineType.CombineTypeManual).scm("s1")
                .params(Collections.singletonMap("k2", "v2")).emit();
        UEPClickEvent merged = awaitClick("s1");
        assertEquals(CombineType.CombineTypeMix, merged.getCombineType());
        // The merged click keeps the auto click's time t, not the manual click's t+500.
        assertEquals(t, merged.getTimestamp());
        assertEquals("v1", merged.getParams().get("k1"));
        assertEquals("v2", merged.getParams().get("k2"));

        click("m1", "a7.b1.c1.d1", t + 1000, CombineType.CombineTypeAuto).emit();
        // 501 ms after the auto click, one past the limit, so this manual click stays unmerged.
        click("m1", "a7.b1.c1.d1", t + 1501, CombineType.CombineTypeManual).scm("s2").emit();
        assertEquals(CombineType.CombineTypeManual, awaitClick("s2").getCombineType());

        click("m1", "a7.b1.c1.d1", t + 3000, CombineType.CombineTypeAuto).emit();
        // Only 80 ms apart but with spm d2 against d1, so no merge either.
        click("m1", "a7.b1.c1.d2", t + 3080, CombineType.CombineTypeManual).scm("s3").emit();
        UEPClickEvent other = awaitClick("s3");
        assertEquals(CombineType.CombineTypeManual, other.getCombineType());
        assertEquals("a7.b1.c1.d2", other.getSpm());
    }

    @Test
    public void secondAppearOfTheSamePageMergesAndAnotherPageReplaces() {
        page("pgA", "com.t7.A", "t7app2", t, PageState.PageStateAppear).spm("a7.b2").params(Collections.singletonMap("k1", "v1")).emit();
        // Second Appear of pgA 80 ms later, marked manual; it merges into the first, which keeps
        // spm a7.b2 although this one sets none.
        page("pgA", "com.t7.A", "t7app2", t + 80, PageState.PageStateAppear).combine(CombineType.CombineTypeManual).scm("ps1")
                .params(Collections.singletonMap("k2", "v2")).emit();
        UEPPageEvent merged = awaitPage("ps1");
        assertEquals("pgA", merged.getPageToken());
        assertEquals(CombineType.CombineTypeMix, merged.getCombineType());
        assertEquals("a7.b2", merged.getSpm());
        assertEquals("v1", merged.getParams().get("k1"));
        assertEquals("v2", merged.getParams().get("k2"));

        // A different token replaces the last page instead of merging, and with no combine type
        // set it comes out auto.
        page("pgB", "com.t7.B", "t7app2", t + 200, PageState.PageStateAppear).scm("ps2").emit();
        UEPPageEvent other = awaitPage("ps2");
        assertEquals("pgB", other.getPageToken());
        assertEquals(CombineType.CombineTypeAuto, other.getCombineType());
    }

    @Test
    public void pathListsTheAppPagesClicksAndRpcsAndTheShortPathFollowsReferPages() {
        new UEPStartAppEvent.Builder(t).appId("t7app3").emit();
        page("pp1", "com.t7.Main", "t7app3", t + 10, PageState.PageStateAppear).spm("a7.b3").emit();
        click("pp1", "a7.b3.c1.d1", t + 20, CombineType.CombineTypeAuto).emit();
        // Operation t7.op matches the t7\..* pattern set in start(), and this test expects its rpc
        // node in the path.
        new UEPRpcEvent.Builder(t + 30).operationType("t7.op").status(UEPRpcEvent.RpcState.RpcStateStart).rpcId(73).emit();
        // The Disappear adds no node: six events give the five node types asserted below.
        page("pp1", "com.t7.Main", "t7app3", t + 40, PageState.PageStateDisAppear).spm("a7.b3").emit();
        page("pp2", "com.t7.Detail", "t7app3", t + 50, PageState.PageStateAppear).spm("a7.b4").scm("pp2").emit();
        // The path is read only once pp2, the last event, shows up as the last page.
        awaitPage("pp2");

        List<UEPNode> mine = new ArrayList<>();
        StringBuilder shown = new StringBuilder();
        for (UEPNode node : center.getFullPath(null)) {
            // Nodes older than t belong to earlier tests and are skipped.
            if (node.getTimestamp() >= t) {
                mine.add(node);
                // RPC nodes are left out of the expected path string, which must end with the
                // other nodes joined by commas.
                if (node.getType() != UEPNodeType.NODE_TYPE_RPC) {
                    shown.append(',').append(node);
                }
            }
        }
        assertEquals("[app, page, click, rpc, page]", types(mine));
        assertTrue(mine.get(0).toString().contains("\"appId\":\"t7app3\""));
        assertTrue(mine.get(1).toString().contains("\"name\":\"com.t7.Main\""));
        String path = center.getPathString();
        // The path itself is the failure message, so a mismatch shows the whole string.
        assertTrue(path, path.startsWith("[") && path.endsWith(shown.substring(1) + "]"));

        // A filter given node and type narrows the full path, here to RPC nodes only.
        List<UEPNode> rpcs = center.getFullPath((node, type) -> type == UEPNodeType.NODE_TYPE_RPC);
        assertTrue(rpcs.contains(mine.get(3)));
        assertEquals(Collections.nCopies(rpcs.size(), "rpc").toString(), types(rpcs));
        // A filter that rejects every node gives the fixed text [no path node].
        assertEquals("[no path node]", center.getPathString((node, type) -> false));

        List<UEPNode> shortPath = center.getShortPath();
        // The last four short path nodes are app, pp1, the click and pp2, so the rpc node is not
        // among them.
        List<UEPNode> tail = shortPath.subList(shortPath.size() - 4, shortPath.size());
        assertEquals(List.of(mine.get(0), mine.get(1), mine.get(2), mine.get(4)), tail);
    }

    @Test
    public void goingToBackgroundReportsTheStorylineOncePerReportInterval() {
        new UEPStartAppEvent.Builder(t).appId("t7app4").emit();
        page("bg1", "com.t7.Bg", "t7app4", t + 10, PageState.PageStateAppear).spm("a7.b5").emit();
        // Background event 10 ms after the page appears, which triggers one session report.
        new UEPFgBgEvent.Builder(t + 20).type(UEPFgBgEvent.FgBgType.FgBgTypeBackground).emit();
        List<String> reports = Host.await("AntTrackerSessionEventFieldsPB", 1);
        assertEquals(1, reports.size());
        String report = reports.get(0);
        assertEquals("background", Host.field(report, "reportType"));
        assertTrue(report.contains("appId=t7app4"));
        assertTrue(report.contains("status=background"));
        assertTrue(report.contains("eventType=1000") && report.contains("eventId=10001") && report.contains("bizType=storyline"));

        // A second background 10 ms after the first falls inside the report interval, so no second
        // report is sent and the count stays at one.
        new UEPFgBgEvent.Builder(t + 30).type(UEPFgBgEvent.FgBgType.FgBgTypeBackground).emit();
        page("bg2", "com.t7.Bg", "t7app4", t + 40, PageState.PageStateAppear).scm("bg2").emit();
        // Waiting for bg2 gives the second background event time to be handled before the reports
        // are counted.
        awaitPage("bg2");
        assertEquals(1, Host.reports("AntTrackerSessionEventFieldsPB").size());
    }

    /**
     * Node type values in path order, e.g. [app, page, click, rpc, page].
     */
    private static String types(List<UEPNode> nodes) {
        List<String> types = new ArrayList<>();
        for (UEPNode node : nodes) {
            types.add(node.getType().value());
        }
        return types.toString();
    }

    private static UEPClickEvent.Builder click(String token, String spm, long ts, CombineType combine) {
        // xPath and target come from the spm, e.g. a7.b1.c1.d1 gives /t7/a7.b1.c1.d1; callers add
        // scm or params and then emit.
        return new UEPClickEvent.Builder(ts).pageToken(token).xPath("/t7/" + spm).target(spm).spm(spm).combine(combine);
    }

    private static UEPPageEvent.Builder page(String token, String name, String appId, long ts, PageState state) {
        // Native page builder; callers add spm, scm, combine type or params before emit.
        return new UEPPageEvent.Builder(ts).pageToken(token).pageName(name).appId(appId)
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(state);
    }

    private UEPClickEvent awaitClick(String scm) {
        // Matching on scm tells this click apart from an earlier one still held as last click.
        await(() -> center.getLastClick() != null && scm.equals(center.getLastClick().getScm()));
        return center.getLastClick();
    }

    private UEPPageEvent awaitPage(String scm) {
        await(() -> center.getLastPage() != null && scm.equals(center.getLastPage().getScm()));
        return center.getLastPage();
    }

    private static void await(BooleanSupplier done) {
        // Polls every 20 ms for up to 10 s, then asserts once more so a timeout fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
