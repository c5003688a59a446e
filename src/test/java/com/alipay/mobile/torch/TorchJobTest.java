/*
 * Robolectric tests that drive the torch path through the host's entry points: the start-app
 * pointcut, SpmTrackIntegrator page starts and clicks, an RPC through RpcInvocationHandler, and
 * the SPM tracker listener. They then read what the component published: the path in
 * TorchGPathManager, conversion reports in Host, antEvent logs in ShadowLog, and calls recorded by
 * the host adapters. The wait helpers idle the Robolectric main looper and sleep between reads,
 * for up to 10 s. Segments are joined by "###": SS for the session, A for the app, P for a page as
 * spm|scm|page sequence|, and C for a click as spm||click id. Tests that change config reset it in
 * finally.
 */
package com.alipay.mobile.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.android.phone.wallet.spmtracker.SpmTracker;
import com.alipay.android.phone.wallet.tinytracker.UEPExecutorTinyAdapter;
import com.alipay.edge.face.EdgeEventAnalyzer;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.monitor.track.spm.ITorchGPathProvider;
import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;
import com.alipay.mobile.monitor.track.spm.TorchGPathManager;
import com.alipay.mobile.monitor.track.spm.UEPExecutorSpmAdapter;
import com.alipay.mobile.uep.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The torch path, its provider and reports, driven through the hooks the component registers in the host. */
@RunWith(RobolectricTestRunner.class)
public class TorchJobTest {

    /** An RPC interface of the host. */
    public interface Rpc {
        Object call();
    }

    /**
     * Name of the proxied operation, interface name plus ".call"; the conversion report and the
     * antEvent log must carry it as api.
     */
    private static final String OP = Rpc.class.getName() + ".call";

    private ConfigService config;

    @Before
    public void start() {
        Host.start();
        config = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
    }

    @Test
    public void startAppPagesAndClicksBuildThePathTheProviderAnswers() {
        // The log context's session id becomes the path's SS segment; a later change adds a new SS
        // segment.
        LoggerFactory.getLogContext().setSessionId("sT1");
        startApp("appT1");
        startPage("pgT1", "t1.p1", "x=1|y", "seqT1");
        new SpmBehavior.Builder("t1.p1.c1.d1").setPage("pgT1").click();
        List<SpmBehavior> behaviors = SpmTracker.getBehaviors();
        // The last recorded behavior is the click just made; its lite-process click id is the
        // third field of the expected C segment.
        String clickId = behaviors.get(behaviors.size() - 1).getLiteProcessClickId();
        // The scm "x=1|y" appears as x%3d1%7cy, with '=' and '|' percent-encoded in lower case, so
        // it cannot split the '|' separated page fields.
        String head = "SS:{sT1}###A:{appT1}###P:{t1.p1|x%3d1%7cy|seqT1|}";
        awaitPath(head + "###C:{t1.p1.c1.d1||" + clickId + "}");

        // After the session changes, the next page appends SS:{sT1b} and its P segment while the
        // earlier app, page and click stay.
        LoggerFactory.getLogContext().setSessionId("sT1b");
        startPage("pgT1b", "t1.p2", null, "seqT1b");
        awaitPath(head + "###C:{t1.p1.c1.d1||" + clickId + "}###SS:{sT1b}###P:{t1.p2||seqT1b|}");

        // With the flag true, a lookup by page token and spm returns the path up to that page only
        // once; the same lookup again returns null.
        ITorchGPathProvider provider = TorchGPathManager.getInstance().getTorchGPathProvider();
        assertTrue(provider.getTorchGPath("appT1").endsWith("SS:{sT1}###A:{appT1}"));
        assertTrue(provider.getTorchGPath("pgT1", "t1.p1", true).endsWith(head));
        assertNull(provider.getTorchGPath("pgT1", "t1.p1", true));
    }

    @Test
    public void pageOpenedAgainPopsBackToIt() {
        LoggerFactory.getLogContext().setSessionId("sT2");
        startPage("pgT2a", "t2.a", null, "a1");
        startPage("pgT2b", "t2.b", null, "b1");
        new SpmBehavior.Builder("t2.b.c.d").setPage("pgT2b").click();
        // Opening pgT2a again with a new scm and sequence pops back to it, so the path ends in the
        // new t2.a entry and t2.b and its click are gone.
        startPage("pgT2a", "t2.a", "s=2", "a2");
        String path = awaitPath("SS:{sT2}###P:{t2.a|s%3d2|a2|}");
        assertFalse(path.contains("t2.b"));
    }

    @Test
    public void blacklistedAppIsSkippedAndStepBoundsTheDefaultPath() {
        // Blacklisting appT3 keeps its A segment out of the path. With a step of 2, three pages a,
        // b, c give a default path of only SS plus b and c, while the torch path keeps all three.
        config.putConfig("ipv_appid_black_list", "[\"appT3\"]");
        config.putConfig("torch_gpath_step", "2");
        try {
            LoggerFactory.getLogContext().setSessionId("sT3");
            startApp("appT3");
            startPage("pgT3a", "t3.a", null, "a");
            startPage("pgT3b", "t3.b", null, "b");
            startPage("pgT3c", "t3.c", null, "c");
            awaitPath("SS:{sT3}###P:{t3.a||a|}###P:{t3.b||b|}###P:{t3.c||c|}");
            assertEquals("SS:{sT3}###P:{t3.b||b|}###P:{t3.c||c|}", TorchGPathManager.getInstance().getDefaultGPath());
        } finally {
            // Runs in finally so the list and step are reset even when an assert fails.
            config.putConfig("ipv_appid_black_list", "[]");
            config.putConfig("torch_gpath_step", "4");
        }
    }

    @Test
    public void torchHeadersAndTorchEventsGiveTraceEventAndConversionReports() {
        LoggerFactory.getLogContext().setSessionId("sT4");
        startPage("pgT4", "t4.p", null, "s4");
        String path = awaitPath("SS:{sT4}###P:{t4.p||s4|}");
        // Torch-TraceId should reach the antEvent log as rpc_traceid. Mgw-Penet-Torch becomes the
        // conversion type and convParams, and Mgw-TraceId becomes rpcTraceId.
        Map<String, String> headers = new HashMap<>();
        headers.put("Torch-TraceId", "trT4");
        headers.put("Mgw-Penet-Torch", "convT4");
        headers.put("Mgw-TraceId", "mgT4");
        rpc(headers);
        // A second conversion is reported directly, with its own gPath and gPathId instead of the
        // current path.
        SpmTrackIntegrator.getInstance().getSpmTrackerListener().reportTorchEvent("bizT4", "convT4b", "gpT4", "gidT4",
                Collections.singletonMap("k", "v"));

        List<String> convs = Host.await("AntTrackerTorchConvEventFieldsPB", 2);
        assertEquals(2, convs.size());
        // The comma in "convType=convT4," keeps find from picking the convT4b report.
        assertHas(find(convs, "convType=convT4,"), "api=" + OP, "convParams={\"Mgw-Penet-Torch\":\"convT4\"}", "gPath=" + path,
                "rpcTraceId=mgT4", "eventId=convT4", "eventType=1034", "bizType=torchconv");
        assertHas(find(convs, "convType=convT4b,"), "bizName=bizT4", "convParams={\"k\":\"v\"}",
                "convType=convT4b", "gPath=gpT4", "gPathId=gidT4", "eventId=convT4b", "eventType=1034");
        // The RPC's antEvent log carries eventId 102452, the operation and the path that was
        // current when the RPC ran.
        assertHas(awaitLog("antEvent", "rpc_traceid=trT4"), "eventId=102452",
                "api=" + OP + ", torch_g_path=" + path + "}");
    }

    @Test
    public void spmEventsAreHandedOnToTheHostAdapters() {
        startPage("pgT5", "t5.p", "sc5", "s5");
        new SpmBehavior.Builder("t5.p.c.d").setPage("pgT5").click();
        Map<String, String> method = new HashMap<>();
        method.put("pageToken", "pgT5");
        method.put("params", "{\"a\":1}");
        method.put("traceStep", "2");
        // setPageParams goes through the listener's generic execute with a string map: page token,
        // params JSON and trace step.
        SpmTrackIntegrator.getInstance().getSpmTrackerListener().execute("setPageParams", method);
        SpmTrackIntegrator.getInstance().endPage("pgT5", "biz5", Collections.singletonMap("e", "1"), true);
        SpmTrackIntegrator.getInstance().getSpmTrackerListener().endTinyPage("tnT5", "t5.t", "tb5",
                Collections.singletonMap("cost", "7"));

        long end = System.currentTimeMillis() + 10000;
        // The tiny page end is the last event sent, so polling for it is used as the sign that the
        // others arrived too.
        while (calls(UEPExecutorTinyAdapter.getCalls(), "tnT5").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Host.sleep(50);
        }
        assertEquals(Collections.singletonList("tinyPageEnd[t5.t, tnT5, tb5, {cost=7}, main]"),
                calls(UEPExecutorTinyAdapter.getCalls(), "tnT5"));
        // The SPM adapter calls mentioning pgT5 must come in event order; times and click ids read
        // as "#".
        assertEquals(Arrays.asList("spmPageStart[t5.p, pgT5, 0, #, null, sc5, s5]",
                "click[SpmBehavior{click, spm=t5.p.c.d, page=pgT5, scm=null, bizCode=null, clickId=#, process=main, "
                        + "fromUep=false, ext=null}]",
                "setPageParams[{\"a\":1}, pgT5, 2, true, null]",
                "spmPageEnd[t5.p, pgT5, biz5, {e=1}, main]"), calls(UEPExecutorSpmAdapter.getCalls(), "pgT5"));
    }

    @Test
    public void disableTorchStopsAllOfIt() {
        // With disableTorch set, the page, the RPC and the second page must leave no torch path,
        // no adapter call and no antEvent log.
        config.putConfig("uep_compute_config", "{\"disableTorch\":\"yes\"}");
        try {
            startPage("pgT6a", "t6.a", null, "a");
            rpc(Collections.singletonMap("Torch-TraceId", "trT6"));
            startPage("pgT6b", "t6.b", null, "b");
            // The risk check of the later page, in the same job cluster, shows the earlier events were handled.
            long end = System.currentTimeMillis() + 10000;
            while (!EdgeEventAnalyzer.getInstance().getRequests().toString().contains("t6.b")
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Host.sleep(50);
            }
            assertTrue(EdgeEventAnalyzer.getInstance().getRequests().toString().contains("t6.b"));
            // String.valueOf turns a null path into "null" instead of throwing.
            assertFalse(String.valueOf(TorchGPathManager.getInstance().getTorchGPath()).contains("t6.a"));
            assertFalse(UEPExecutorSpmAdapter.getCalls().toString().contains("pgT6a"));
            assertFalse(ShadowLog.getLogsForTag("antEvent").toString().contains("trT6"));
        } finally {
            config.putConfig("uep_compute_config", "{}");
        }
    }

    /** The host framework starts an app: the start-app pointcut fires. */
    private static void startApp(String appId) {
        // The pointcut is fired by its method signature; the target is null and the arguments are
        // 20000001, the app id and an empty Bundle.
        FrameworkPointCutManager.getInstance().onExecutionBefore(
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)",
                null, new Object[] {"20000001", appId, new Bundle()});
    }

    private static void startPage(String page, String spm, String scm, String pageSeq) {
        SpmTrackIntegrator.getInstance().startPage(page, 0, spm, scm, pageSeq, true);
    }

    /** The host runs an RPC whose response carries the headers; the registered interceptors see it. */
    private static void rpc(Map<String, String> headers) {
        // The headers go into the context before the proxied call, so interceptors see them in the
        // response.
        InnerRpcInvokeContext context = new InnerRpcInvokeContext();
        context.getResponseHeaders().putAll(headers);
        ((Rpc) Proxy.newProxyInstance(Rpc.class.getClassLoader(), new Class<?>[] {Rpc.class},
                new RpcInvocationHandler(context))).call();
    }

    /** Runs the main looper until the published torch path ends with the text (10 s max); returns the path. */
    private static String awaitPath(String end) {
        long stop = System.currentTimeMillis() + 10000;
        String path = TorchGPathManager.getInstance().getTorchGPath();
        while ((path == null || !path.endsWith(end)) && System.currentTimeMillis() < stop) {
            shadowOf(Looper.getMainLooper()).idle();
            Host.sleep(50);
            path = TorchGPathManager.getInstance().getTorchGPath();
        }
        // The path is the failure message, "null" if none was published.
        assertTrue(path, path != null && path.endsWith(end));
        return path;
    }

    private static String awaitLog(String tag, String part) {
        long stop = System.currentTimeMillis() + 10000;
        do {
            // Returns the first message under the tag that contains the text, scanning all logs
            // again after each looper idle.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(part)) {
                    return item.msg;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Host.sleep(50);
        } while (System.currentTimeMillis() < stop);
        throw new AssertionError("no " + tag + " log with " + part);
    }

    /** The recorded adapter calls that mention the token, with times and click ids as "#". */
    private static List<String> calls(List<UEPExecutorSpmAdapter.Call> calls, String token) {
        List<String> found = new ArrayList<>();
        for (UEPExecutorSpmAdapter.Call call : calls) {
            if (call.toString().contains(token)) {
                // Runs of ten or more digits, with an optional "_digits" suffix, become "#". For
                // example, a 13-digit millisecond time followed by "_3" turns into one "#", so
                // expected strings do not depend on time.
                found.add(call.toString().replaceAll("\\d{10,}(_\\d+)?", "#"));
            }
        }
        return found;
    }

    /**
     * Returns the first report containing the text and fails listing all reports if none does.
     */
    private static String find(List<String> reports, String part) {
        for (String report : reports) {
            if (report.contains(part)) {
                return report;
            }
        }
        throw new AssertionError("no report with " + part + " in " + reports);
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            // Each failure message names the missing part along with the whole text.
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }
}
