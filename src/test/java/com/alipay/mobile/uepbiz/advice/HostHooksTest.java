/*
 * Drives each hook the component registers in the host the same way the host does. The hooks
 * covered are framework pointcuts for app starts, RPC interceptors, the foreground/background
 * monitor, activity in and out callbacks, and SPM page tracking. Each test then waits for what the
 * data center or the reports show. Results come out asynchronously, so assertions go through
 * Host.await or the local await, which both idle the main looper and poll for up to 10 s.
 * Host.start runs before each test. showPage gives a test an active page by emitting a start-app
 * pointcut and then a page appear.
 */
package com.alipay.mobile.uepbiz.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.edge.face.EdgeEventAnalyzer;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.base.rpc.impl.RpcInterceptorAdaptor;
import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;
import com.alipay.mobile.uep.node.UEPNode;
import com.alipay.mobile.uep.node.UEPRpcNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.Supplier;

/** The hooks the component registers in the host, driven the way the host drives them. */
@RunWith(RobolectricTestRunner.class)
public class HostHooksTest {

    /** An RPC interface of the host. */
    public interface Rpc {
        /**
         * The method names become the tail of an RPC node's operation type, which the RPC test
         * reads back.
         */
        Object ok();

        Object fail();
    }

    /**
     * The pointcut signature the host reports for starting an app. The second argument is the app
     * id.
     */
    private static final String START_APP =
            "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)";

    private Application app;

    @Before
    public void start() {
        app = Host.start();
    }

    @Test
    public void startAppAndRoutePointcutsReachStorylineAndAppVisits() {
        // appH1 is started with a Bundle and then routed apps follow. appH1 ends up in the
        // storyline path.
        FrameworkPointCutManager.getInstance().onExecutionBefore(START_APP, null, new Object[] {"20000001", "appH1", new Bundle()});
        String route = "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.doStartApp(String, String, Bundle)";
        // Routed apps go through doStartApp; this one passes a null Bundle.
        FrameworkPointCutManager.getInstance().onExecutionBefore(route, null, new Object[] {"20000001", "appH1r", null});
        FrameworkPointCutManager.getInstance().onExecutionBefore(route, null, new Object[] {"20000001", "appH1s", new Bundle()});

        // A routed app left for another one before showing a page counts as one visit.
        assertEquals("{appH1r=1}", await(() -> String.valueOf(UEP.getDataCenter().getAppsStartInDays(1, "appH1r")),
                "{appH1r=1}"));
        // The storyline path holds the started app's id.
        assertEquals("true", await(() -> String.valueOf(UEP.getDataCenter().getPathString().contains("\"appId\":\"appH1\"")),
                "true"));
    }

    @Test
    public void rpcEndAndErrorGiveRpcNodesWithTheirStatus() {
        // The regex matches the operation names of this test's nested Rpc interface. This config
        // is in place before the RPC calls, whose nodes the test expects to see.
        config().putConfig("uep_act_path_filter", "{\"eventFilter\":{\"rpcEvent\":{\"except\":[{\"operation\":\".*HostHooksTest.*\"}]}}}");
        showPage("appH2");
        InnerRpcInvokeContext context = new InnerRpcInvokeContext();
        // This response header is where the ok node's status code of 1000 comes from.
        context.getResponseHeaders().put("result-status", "1000");
        // The call goes through the proxy, so the registered interceptors run around it.
        rpc(context).ok();
        Rpc failing = rpc(new InnerRpcInvokeContext());
        // The failing call is driven through each interceptor by hand, as pre-handle and then an
        // exception with code 4001.
        for (RpcInterceptorAdaptor interceptor : RpcCommonInterceptorManager.getInstance().getInterceptors()) {
            Object[] none = new Object[0];
            interceptor.preHandle(failing, null, null, Rpc.class, method("fail"), none, null, null);
            interceptor.exceptionHandle(failing, null, null, Rpc.class, method("fail"), none, new RpcException(4001, "x"), null);
        }

        // Both may carry the same millisecond, so they are compared in name order.
        assertEquals("[fail=4001, ok=1000]", await(() -> {
            List<String> found = new ArrayList<>();
            for (UEPNode node : UEP.getDataCenter().getFullPath(null)) {
                if (node instanceof UEPRpcNode && ((UEPRpcNode) node).getOperationType().startsWith(Rpc.class.getName())) {
                    UEPRpcNode rpc = (UEPRpcNode) node;
                    // Cuts the interface name and one separator character, leaving "ok" or "fail"
                    // before the status code.
                    found.add(rpc.getOperationType().substring(Rpc.class.getName().length() + 1) + "=" + rpc.getStatusCode());
                }
            }
            Collections.sort(found);
            return found.toString();
        }, "[fail=4001, ok=1000]"));
    }

    @Test
    public void backgroundIsReportedOnlyWhenTheMonitorConfirmsIt() {
        // With reportInterval 0, every confirmed background can report.
        config().putConfig("uep_act_path_filter", "{\"reportInterval\":0}");
        showPage("appH3");
        FgBgMonitor monitor = FgBgMonitor.getInstance(app);
        // A background undone at once, before the one-second check.
        monitor.moveToBackground();
        monitor.moveToForeground();
        // The check a second later finds the app in foreground: nothing is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two confirmed backgrounds, each followed by a return to foreground, should give two
        // session reports.
        background(monitor);
        monitor.moveToForeground();
        background(monitor);
        monitor.moveToForeground();

        // Each confirmed background reports the storyline with the fg/bg nodes of the page since the last report.
        List<String> statuses = new ArrayList<>();
        for (String report : Host.await("AntTrackerSessionEventFieldsPB", 2)) {
            assertEquals("background", Host.field(report, "reportType"));
            // Collects the status of each fg/bg node inside the report in order.
            Matcher m = Pattern.compile("AntTrackerFgBgNodePB\\{[^}]*status=(\\w+)").matcher(report);
            List<String> found = new ArrayList<>();
            while (m.find()) {
                found.add(m.group(1));
            }
            statuses.add(found.toString());
        }
        // The first report holds only the first confirmed background. The second holds the
        // foreground that followed it and then the second background.
        assertEquals(Arrays.asList("[background]", "[foreground, background]"), statuses);
    }

    @Test
    public void activityJumpsGiveAnAppOutReportAndNoStartup() {
        // The in-event carries app id appH4, and the out-event carries the referring package.
        ActivityInOutCallback.onActivityIn("com.example.H4InActivity", new Intent(Intent.ACTION_VIEW, Uri.parse("h4://in")), "appH4");
        ActivityInOutCallback.onActivityOut("com.example.H4OutActivity", new Intent(Intent.ACTION_VIEW, Uri.parse("h4://out")),
                "com.example.refer");

        List<String> outs = Host.await("AntTrackerAppOutEventFieldsPB", 1);
        assertEquals(1, outs.size());
        // The out report takes its url, component and package from the out-event's arguments.
        assertEquals("h4://out", Host.field(outs.get(0), "appOutUrl"));
        assertEquals("com.example.H4OutActivity", Host.field(outs.get(0), "componentName"));
        assertEquals("com.example.refer", Host.field(outs.get(0), "packageName"));
        // The expected event type of the out report.
        assertEquals("1027", Host.field(outs.get(0), "eventType"));
        // The in-event is a component jump, which starts no startup.
        assertEquals(0, Host.reports("AntTrackerStartUpEventFieldsPB").size());
    }

    @Test
    public void spmAndTinyPageStartsAskTheRiskAnalyzer() {
        // An SPM page is started and ended, then a tiny page is started through the listener.
        SpmTrackIntegrator.getInstance().startPage("pgH5", 0, "h5.s", null, "s", true);
        SpmTrackIntegrator.getInstance().endPage("pgH5", null, null, true);
        SpmTrackIntegrator.getInstance().getSpmTrackerListener().startTinyPage("tnH5", "h5.t", "1");

        // Each entry is bizId, request type, spm and level. One entry is expected per page start,
        // in the order the pages started.
        String want = "[uepJob 17 h5.s 100, uepJob 17 h5.t 100]";
        assertEquals(want, await(() -> {
            List<String> found = new ArrayList<>();
            for (EdgeEventAnalyzer.Request request : EdgeEventAnalyzer.getInstance().getRequests()) {
                // Only requests whose spm starts with "h5." are counted, so requests with other
                // spm values are left out.
                if (String.valueOf(request.bizData.get("spm")).startsWith("h5.")) {
                    found.add(request.bizId + " " + request.bizData.get("type") + " " + request.bizData.get("spm")
                            + " " + request.level);
                }
            }
            return found.toString();
        }, want));
        // The edge job logged the request as a user action.
        assertTrue(ShadowLog.getLogsForTag("EdgeJob").toString().contains("user action: true, {"));
    }

    /** The host starts an app and shows a page of it, which becomes the storyline's active page. */
    private static void showPage(String appId) {
        // Starts the app through the pointcut and then emits a native page appear. The page token
        // is "pg" + appId and the spm is appId + ".p".
        FrameworkPointCutManager.getInstance().onExecutionBefore(START_APP, null, new Object[] {"20000001", appId, new Bundle()});
        new UEPPageEvent.Builder(System.currentTimeMillis()).pageToken("pg" + appId).pageName("com.example.Home")
                .appId(appId).pageType(UEPPageEvent.PageType.PageTypeNative)
                .state(UEPPageEvent.PageState.PageStateAppear).spm(appId + ".p").emit();
    }

    private static ConfigService config() {
        return (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
    }

    /** The host's monitor sees the app go to background and confirms it a second later. */
    private static void background(FgBgMonitor monitor) {
        // Idling one second of main-looper time runs the monitor's delayed check, which confirms
        // the background.
        monitor.moveToBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The host's RPC proxy: each call runs the registered interceptors around it. */
    private static Rpc rpc(InnerRpcInvokeContext context) {
        // RpcInvocationHandler holds the given context, and that context supplies the response
        // headers seen by the interceptors.
        return (Rpc) Proxy.newProxyInstance(Rpc.class.getClassLoader(), new Class<?>[] {Rpc.class},
                new RpcInvocationHandler(context));
    }

    /**
     * Looks up one of Rpc's methods by name. A missing method fails the test as an AssertionError.
     */
    private static java.lang.reflect.Method method(String name) {
        try {
            return Rpc.class.getMethod(name);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the value equals the wanted one, or 10 s passed; returns the last value. */
    private static String await(Supplier<String> value, String want) {
        // Polls the supplier every 50 ms, idling the main looper between reads. The caller
        // compares the returned last value, so a timeout fails with what was actually seen.
        long end = System.currentTimeMillis() + 10000;
        String last = value.get();
        while (!want.equals(last) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Host.sleep(50);
            last = value.get();
        }
        return last;
    }
}
