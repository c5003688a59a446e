/*
 * Checks AppVisitJob's per-app visit counts end to end. Each test emits visits through the
 * doStartApp pointcut or an app route event, each followed by a page appear of that app, then
 * reads counts for the last two days from the data center. Because jobs run asynchronously,
 * awaitCounts first waits until the data center has seen the latest page token, then polls until
 * the counts match; a final visit to a fresh app often serves as that marker.
 */
package com.alipay.mobile.appvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.behaviorcenter.BehaviorCenter;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.torch.TorchJob;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPAppRouteEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * App visit counts. The job cluster config lets only AppVisitJob run, alone in a cluster that stops after 10 idle
 * seconds; one app id is configured as invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVisitTest {

    /**
     * Counter that makes every page token unique: t7p1, t7p2 and so on.
     */
    private static int pages;
    /**
     * Token of the page appear emitted last, which sawLastPage looks for.
     */
    private static String lastPage;

    @Before
    public void start() {
        ConfigService service = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        service.putConfig("UEP_Statis_Invalid_AppIds", "[\"t7bad\"]");
        service.putConfig("uep_job_cluster", "{\"clusters\":[{\"name\":\"t7visit\",\"ttl\":10,\"capacity\":100,"
                + "\"jobs\":[\"com.alipay.mobile.appvisit.AppVisitJob\"]}],"
                + "\"allowJobs\":[\"com.alipay.mobile.appvisit.AppVisitJob\"]}");
        Host.start();
    }

    @Test
    public void anAppRouteFollowedByAPageOfTheAppCountsOneVisit() {
        // Expected: t7a counts 2 from its two visits, the bare appear of t7a adding none, and t7b,
        // t7c and t7z1 count 1 each.
        visit("t7a");
        route("t7b", System.currentTimeMillis());
        visit("t7c");
        visit("t7a");
        appear("t7a", System.currentTimeMillis());
        visit("t7z1");
        Map<String, Number> counts = awaitCounts(counts("t7a", 2, "t7b", 1, "t7c", 1, "t7z1", 1), "t7a", "t7b", "t7c", "t7z1");
        // The returned map lists t7a, the most visited app, first; the expected LinkedHashMap's
        // order plays no part, since Map equality ignores order.
        assertEquals("t7a", counts.keySet().iterator().next());
    }

    @Test
    public void invalidAppIdsAreNeitherCountedNorReplaceThePendingApp() {
        // t7bad, marked invalid in start, neither counts nor displaces the pending route to t7d,
        // so the later appear of t7d still counts it; t7bad is missing from the result though
        // asked for.
        route("t7d", System.currentTimeMillis());
        route("t7bad", System.currentTimeMillis());
        appear("t7bad", System.currentTimeMillis());
        appear("t7d", System.currentTimeMillis());
        visit("t7z2");
        awaitCounts(counts("t7d", 1, "t7z2", 1), "t7d", "t7bad", "t7z2");
    }

    @Test
    public void visitsOfEarlierDaysAddUpAndTheLimitKeepsTheMostVisited() {
        // Visits a day back; adding i keeps the two timestamps apart.
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        for (int i = 0; i < 2; i++) {
            route("t7e", yesterday + i);
            appear("t7e", yesterday + i);
        }
        visit("t7e");
        visit("t7e");
        // Two visits yesterday plus two today make 4 over the two-day span; with a limit of 1 in
        // place of app ids, only the most visited app comes back.
        awaitCounts(counts("t7e", 4), "t7e");
        // No other app of this class gets more than 2 visits.
        assertEquals(counts("t7e", 4), UEP.getDataCenter().getAppsStartInDays(2, 1));
    }

    @Test
    public void countsSurviveTheClusterStoppingAndStartingAgain() {
        visit("t7s");
        awaitCounts(counts("t7s", 1), "t7s");
        long end = System.currentTimeMillis() + 20000;
        // Polls up to 20 s for the cluster's destroy log, long enough for its 10 s idle ttl to run
        // out.
        while (!stopped("t7visit") && System.currentTimeMillis() < end) {
            Host.sleep(100);
        }
        assertTrue(stopped("t7visit"));
        // The count read after the stop is still 1, and the next visit makes it 2, so the job's
        // stored count carries over the restart.
        assertEquals(counts("t7s", 1), UEP.getDataCenter().getAppsStartInDays(2, "t7s"));
        visit("t7s");
        awaitCounts(counts("t7s", 2), "t7s");
    }

    @Test
    public void jobsTheClusterConfigDoesNotAllowAreNotStarted() {
        visit("t7f");
        awaitCounts(counts("t7f", 1), "t7f");
        // AppVisitJob is the only entry of allowJobs, so runJob returns null for TorchJob and
        // BehaviorCenter.
        assertNotNull(UEP.getEnvironment().runJob(AppVisitJob.class));
        assertNull(UEP.getEnvironment().runJob(TorchJob.class));
        assertNull(UEP.getEnvironment().runJob(BehaviorCenter.class));
    }

    /** The host routes to the app (doStartApp pointcut) and the app shows a page. */
    private static void visit(String appId) {
        // Fires the doStartApp pointcut as the framework would, with source t7src, the app id and
        // an empty Bundle.
        FrameworkPointCutManager.getInstance().onExecutionBefore(
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.doStartApp(String, String, Bundle)",
                null, new Object[] {"t7src", appId, new Bundle()});
        appear(appId, System.currentTimeMillis());
    }

    private static void route(String appId, long ts) {
        new UEPAppRouteEvent.Builder(ts).sourceId("t7src").appId(appId).emit();
    }

    private static void appear(String appId, long ts) {
        lastPage = "t7p" + (++pages);
        new UEPPageEvent.Builder(ts).pageToken(lastPage).pageName("com.t7.Page").appId(appId)
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear).emit();
    }

    /**
     * Builds the expected map from alternating id and count arguments; counts must be int
     * literals, as each is cast to Integer, and Integer.equals matches only Integer values.
     */
    private static Map<String, Number> counts(Object... appIdAndCount) {
        Map<String, Number> counts = new LinkedHashMap<>();
        for (int i = 0; i < appIdAndCount.length; i += 2) {
            counts.put((String) appIdAndCount[i], (Integer) appIdAndCount[i + 1]);
        }
        return counts;
    }

    /**
     * Waits up to 10 s for the counts of the given apps; today and yesterday, so that midnight cannot part them.
     * Asks only once the data center saw the last page, i.e. the events before it started the job's cluster.
     */
    private static Map<String, Number> awaitCounts(Map<String, Number> expected, String... appIds) {
        long end = System.currentTimeMillis() + 10000;
        // Both loops share one 10 s deadline; when it runs out, the final assertEquals reports the
        // last counts read.
        while (!sawLastPage() && System.currentTimeMillis() < end) {
            Host.sleep(20);
        }
        Map<String, Number> counts = UEP.getDataCenter().getAppsStartInDays(2, appIds);
        while (!expected.equals(counts) && System.currentTimeMillis() < end) {
            Host.sleep(50);
            counts = UEP.getDataCenter().getAppsStartInDays(2, appIds);
        }
        assertEquals(expected, counts);
        return counts;
    }

    private static boolean sawLastPage() {
        UEPPageEvent page = UEP.getDataCenter().getLastPage();
        // False until any page has been seen, as getLastPage may be null.
        return page != null && lastPage.equals(page.getPageToken());
    }

    /** Whether the environment logged that the named cluster went away, its jobs' state written. */
    private static boolean stopped(String cluster) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UEPEnvironment")) {
            if (item.msg.equals("destroy cluster:" + cluster)) {
                return true;
            }
        }
        return false;
    }
}
